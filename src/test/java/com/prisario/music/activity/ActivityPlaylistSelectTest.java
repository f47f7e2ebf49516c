/*
 * Robolectric test of ActivityPlaylistSelect with two scanned songs, one playlist already holding
 * both and one empty. The songs are handed over through DialogDataStore before the screen starts.
 * The test checks the full playlist's row is disabled, chooses the empty one, presses add and
 * reads the empty playlist back from MusicDataManager.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.MusicDataManager;
import util.DialogDataStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Adding chosen songs to playlists: a playlist that already holds them all cannot be chosen, and
 * the songs are added to the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlaylistSelectTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 10, "Ann", "One", "Pop");
        wav(folder, "b.wav", 10, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
    }

    @Test
    public void theSongsAreAddedToTheChosenPlaylists() throws Exception {
        MusicDataManager manager = MusicDataManager.getInstance();
        List<Music> songs = manager.getMusicList(new MusicSet(-1));
        // "Full" gets both songs and "Empty" gets none, so only "Empty" can take them.
        MusicSet full = manager.createPlaylist("Full");
        manager.addToPlaylist(songs, full);
        MusicSet empty = manager.createPlaylist("Empty");
        // As ActivityEdit's "add" hands the picked songs over.
        DialogDataStore.put("key_select_music", songs);
        ActivityPlaylistSelect screen = Robolectric.buildActivity(ActivityPlaylistSelect.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlaylistSelect.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits for "Empty" to appear rather than for an exact list, since other rows may be
        // listed too.
        await("playlists listed", () -> texts(root, R.id.music_item_title).contains("Empty"));

        // A playlist that already holds every handed-over song shows as a disabled row.
        assertFalse(row(root, R.id.music_item_title, "Full").isEnabled());
        row(root, R.id.music_item_title, "Empty").performClick();
        View add = screen.findViewById(R.id.add_to_list);
        // The add button is checked as visible only after a playlist row has been tapped.
        assertTrue("the add button shows once a playlist is chosen", add.isShown());
        add.performClick();

        await("closed", screen::isFinishing);
        // Both songs must now be in the once-empty playlist.
        assertEquals(2, manager.getMusicList(empty).size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
