/*
 * Robolectric test of ActivitySearch with three scanned songs, run with PacedAudioTrack as a
 * shadow. It types two queries into the search box and taps a result after each. The
 * "queue_for_searching" preference decides what the player gets queued with: 1 here queues the
 * other results, and 0 queues the whole library. The player's queue is then read back as a set of
 * titles.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.music.MusicPreferences;
import app.player4.AudioController;
import stubs.media.PacedAudioTrack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Search: typing part of a title lists the songs that hold it, and a tapped result plays, queued
 * with the other results or with the whole library as the search setting says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivitySearchTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        // Grants READ_MEDIA_AUDIO on the shadow application before scanning and restoring the
        // player.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        // "Blue Moon" and "Moonlight" both hold "moon", in different places and case, while
        // "Sunrise" does not.
        wav(folder, "Blue Moon.wav", 20, "Ann", "One", "Pop");
        wav(folder, "Moonlight.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "Sunrise.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        player = restoredPlayer();
    }

    @Test
    public void typedTextListsTheMatchingSongsAndATappedOnePlays() {
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        View list = screen.findViewById(R.id.recyclerview);
        // With no query typed, all three songs must be listed; containsAll leaves room for other
        // rows.
        await("all songs listed", () -> texts(list, R.id.music_item_title).containsAll(List.of("Blue Moon", "Moonlight", "Sunrise")));
        EditText query = screen.findViewById(R.id.search_src_text);

        // Case does not matter, and a part of the title is enough.
        query.setText("MOON");
        // "MOON" matches both moon titles regardless of case or position, and the exact list also
        // checks that Sunrise is dropped.
        await("the matches listed", () -> texts(list, R.id.music_item_title).equals(List.of("Blue Moon", "Moonlight")));

        // Queued with the other results.
        MusicPreferences.getInstance().putInt("queue_for_searching", 1);
        row(list, R.id.music_item_title, "Moonlight").performClick();
        await("Moonlight playing", () -> player.isPlaying() && "Moonlight".equals(player.getCurrentMusic().getTitle())
                && player.getPosition() > 300);
        // With the setting at 1 the queue holds just the two results on screen.
        assertEquals(Set.of("Blue Moon", "Moonlight"), titles(player.getMusicList(false)));

        // Queued with the whole library.
        query.setText("sun");
        await("Sunrise listed", () -> texts(list, R.id.music_item_title).equals(List.of("Sunrise")));
        // The setting is changed after the new results are listed and before the tap, so it
        // applies to this tap.
        MusicPreferences.getInstance().putInt("queue_for_searching", 0);
        Screens.later();
        row(list, R.id.music_item_title, "Sunrise").performClick();
        await("Sunrise playing", () -> player.isPlaying() && "Sunrise".equals(player.getCurrentMusic().getTitle())
                && player.getPosition() > 300);
        // With the setting at 0 the queue holds the whole library, even though only Sunrise was
        // listed.
        assertEquals(Set.of("Blue Moon", "Moonlight", "Sunrise"), titles(player.getMusicList(false)));
    }

    /**
     * A TreeSet drops order and any duplicate titles, so only which songs are queued is compared.
     */
    private static Set<String> titles(List<?> musics) {
        Set<String> out = new TreeSet<>();
        for (Object music : musics) {
            out.add(((Music) music).getTitle());
        }
        return out;
    }
}
