/*
 * Scans three songs, adds all of them to a new playlist Mine, and opens the playlist's edit screen
 * with it as KEY_MUSIC_SET. Rows a and c are selected and the remove action is confirmed in the
 * CommonDialog. The test then checks that the screen and the stored playlist both hold only b,
 * while the library still has all three.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog3.CommonDialog;
import data.MusicDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removing songs from a playlist on its edit screen: the picked songs leave the playlist and the
 * screen, and stay in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 10, "Ann", "One", "Pop");
        wav(folder, "b.wav", 10, "Ann", "One", "Pop");
        wav(folder, "c.wav", 10, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
        scan();
    }

    @Test
    public void removedSongsLeaveThePlaylistButNotTheLibrary() throws Exception {
        MusicDataManager manager = MusicDataManager.getInstance();
        // The set createPlaylist returns is both filled by addToPlaylist and carried in the
        // intent.
        MusicSet list = manager.createPlaylist("Mine");
        manager.addToPlaylist(manager.getMusicList(new MusicSet(-1)), list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtra("KEY_MUSIC_SET", list);
        ActivityEdit screen = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits for all three rows so the clicks below find a and c.
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);

        row(root, R.id.music_item_title, "a").performClick();
        row(root, R.id.music_item_title, "c").performClick();
        // main_info_more opens the confirm dialog for the selected rows, and OK performs the
        // removal.
        screen.findViewById(R.id.main_info_more).performClick();
        fragment(screen, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();

        await("the screen lists b only", () -> texts(root, R.id.music_item_title).equals(List.of("b")));
        List<String> titles = new ArrayList<>();
        // Reads the playlist from the manager rather than the screen, so the removal is checked as
        // stored.
        for (Music m : manager.getMusicList(list)) {
            titles.add(m.getTitle());
        }
        assertEquals(List.of("b"), titles);
        // Removing songs from a playlist leaves set -1 at 3 songs.
        assertEquals(3, manager.getMusicList(new MusicSet(-1)).size());
    }
}
