/*
 * Robolectric test of ActivityMusicSelect opened on a playlist that already holds c. It checks c's
 * row is disabled, picks b and then a, confirms, and then reads the playlist back from
 * MusicDataManager, expecting c, b, a in that order and an OK result carrying the same playlist.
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
 * Adding songs to a playlist from the song picker: the songs already in it show checked and
 * fixed, the picked ones are added after them, and the playlist goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMusicSelectTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @Before
    public void setUp() throws Exception {
        // The songs sit in the Music/Mix subfolder of the temporary root.
        File folder = new File(temp.getRoot(), "Music/Mix");
        wav(folder, "a.wav", 10, "Ann", "One", "Pop");
        wav(folder, "b.wav", 10, "Ann", "One", "Pop");
        wav(folder, "c.wav", 10, "Bob", "Two", "Pop");
        installMedia(temp.getRoot());
        scan();
    }

    @Test
    public void pickedSongsAreAddedToThePlaylist() throws Exception {
        MusicDataManager manager = MusicDataManager.getInstance();
        List<Music> all = manager.getMusicList(new MusicSet(-1));
        MusicSet list = manager.createPlaylist("Mine");
        // all.get(2) is taken to be c, as the later title check c, b, a assumes the library lists
        // a, b, c.
        manager.addToPlaylist(List.of(all.get(2)), list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMusicSelect.class).putExtra("KEY_MUSIC_SET", list);
        ActivityMusicSelect screen = Robolectric.buildActivity(ActivityMusicSelect.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);

        // A song already in the playlist shows as a disabled row, so it cannot be picked again.
        assertFalse(row(root, R.id.music_item_title, "c").isEnabled());
        // b is picked before a, and the result order c, b, a shows that picked songs follow the
        // existing one in the order they were tapped.
        row(root, R.id.music_item_title, "b").performClick();
        row(root, R.id.music_item_title, "a").performClick();
        Screens.later();
        View confirm = screen.findViewById(R.id.button_confirm);
        // The confirm button must be visible once two songs are picked.
        assertTrue(confirm.isShown());
        confirm.performClick();

        await("closed", screen::isFinishing);
        List<String> titles = new ArrayList<>();
        for (Music m : manager.getMusicList(list)) {
            titles.add(m.getTitle());
        }
        assertEquals(List.of("c", "b", "a"), titles);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned playlist is compared by id with the one passed in, not as the same object.
        assertEquals(list.getId(), ((MusicSet) shadowOf(screen).getResultIntent().getParcelableExtra("KEY_MUSIC_SET")).getId());
    }
}
