/*
 * Scans two folders, Music/Jazz holding a and Music/Rock holding d. The first test hides Rock
 * through the manager and opens the screen. It clicks the row's show button and checks the list
 * empties, the empty text shows and both songs are back. The second opens the screen with nothing
 * hidden and taps add to get the folder picker. It ticks Rock, taps add again, then checks Rock is
 * listed by absolute path and its song has left the library.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import data.MusicDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The hidden-folders screen: it lists the folders hidden from the library, showing one brings
 * its songs back to the library, and folders ticked after "Add" are hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        wav(new File(temp.getRoot(), "Music/Jazz"), "a.wav", 10, "Ann", "One", "Jazz");
        wav(new File(temp.getRoot(), "Music/Rock"), "d.wav", 10, "Bob", "Two", "Rock");
        installMedia(temp.getRoot());
        scan();
    }

    @Test
    public void aShownFolderLeavesTheListAndItsSongsComeBack() throws Exception {
        MusicDataManager manager = MusicDataManager.getInstance();
        // Rows show hidden folders by absolute path, so the expected text is built the same way.
        String rock = new File(temp.getRoot(), "Music/Rock").getAbsolutePath();
        // What a folder's "hide" menu item does.
        manager.setFolderHidden(manager.findMusicSet(-6, rock), true);
        // Only a remains once Rock is hidden.
        assertEquals(1, manager.getMusicList(new MusicSet(-1)).size());

        ActivityHiddenFolders screen = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        View root = screen.getWindow().getDecorView();
        await("folder listed", () -> texts(root, R.id.hidden_folder_path).equals(List.of(rock)));
        // The show button is searched within Rock's row so the click hits that row's button.
        row(root, R.id.hidden_folder_path, rock).findViewById(R.id.hidden_folder_show).performClick();

        await("list empty", () -> texts(root, R.id.hidden_folder_path).isEmpty());
        assertTrue(screen.findViewById(R.id.list_empty_text).isShown());
        assertEquals(2, manager.getMusicList(new MusicSet(-1)).size());
        assertTrue(manager.getHiddenFolders().isEmpty());
    }

    @Test
    public void aTickedFolderIsHiddenAndListed() throws Exception {
        ActivityHiddenFolders screen = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The first add shows folders to tick, titled by folder name; the second press applies the
        // ticks.
        screen.findViewById(R.id.menu_hidden_folders_add).performClick();
        await("folders to tick", () -> texts(root, R.id.music_item_title).equals(List.of("Jazz", "Rock")));
        row(root, R.id.music_item_title, "Rock").performClick();
        screen.findViewById(R.id.menu_hidden_folders_add).performClick();

        String rock = new File(temp.getRoot(), "Music/Rock").getAbsolutePath();
        await("folder listed", () -> texts(root, R.id.hidden_folder_path).equals(List.of(rock)));
        // d leaves the library once Rock is hidden.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).size());
    }
}
