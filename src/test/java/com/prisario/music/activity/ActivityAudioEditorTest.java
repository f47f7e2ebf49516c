/*
 * Builds a ten-second WAV song in a fresh library and opens the trim editor on it through the
 * intent the host activity started. It saves the 2 s to 7 s part, then checks the saved file's
 * size, its library entry and that the player plays it. The FreshLibrary rule supplies the
 * temporary root. The scanner registration made during the test is dropped in tearDown, so a later
 * test's library follows its own media store.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import scanner.MusicScanner;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio editor (song menu -> Trim): the chosen part of a WAV song is saved as a WAV file in
 * the Music folder, which the library then lists and the player plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityAudioEditorTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    @After
    public void tearDown() throws Exception {
        // Drops the media-store registration made in the test so it does not carry into the next
        // test.
        MusicScanner.getInstance().unregister(RuntimeEnvironment.getApplication());
    }

    /**
     * Walks the set with id -1, which these tests read as the library, and returns the first song
     * whose title matches exactly, or null when none does; the awaits below poll on that null.
     */
    private static Music find(String title) {
        for (Music m : MusicDataManager.getInstance().getMusicList(new MusicSet(-1))) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void theChosenPartOfAWavSongIsSavedAsWavListedAndPlays() throws Exception {
        // 16000 bytes a second, so the 5 s part passes the library's 50 KB size filter.
        wav(new File(temp.getRoot(), "Music/Mix"), "song.wav", 10, 16000, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        // What the running player does: the library follows the media store's changes (here
        // this test's media store, not an earlier test's).
        MusicScanner.getInstance().unregister(RuntimeEnvironment.getApplication());
        MusicScanner.getInstance().register(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor is launched from a plain host activity so the test can take the exact intent
        // ActivityAudioEditor.start built and start the editor with it.
        ActivityAudioEditor.start(host, find("song"));
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ((SeekBar) editor.findViewById(R.id.audio_editor_start)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.audio_editor_end)).setProgress(7000);
        editor.findViewById(R.id.audio_editor_save).performClick();

        // Polls until the library lists the new part, which every assertion below depends on.
        await("the part listed", () -> find("song_2-7") != null);
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        File part = new File(temp.getRoot(), "Music/song_2-7.wav");
        // A 44-byte WAV header plus 5 seconds at 16000 bytes a second: 44 + 80000 = 80044 bytes.
        assertEquals(44 + 5 * 16000, part.length());
        Music trimmed = find("song_2-7");
        assertEquals(part.getAbsolutePath(), trimmed.getPath());
        assertEquals(5000, trimmed.getDuration());

        AudioController player = AudioController.getInstance();
        List<Music> queue = new ArrayList<>();
        queue.add(trimmed);
        player.setMusicList(queue, 0);
        // A position above 500 shows playback actually advanced under PacedAudioTrack, not just
        // that play was requested.
        await("the part plays", () -> player.isPlaying() && player.getPosition() > 500);
        assertEquals(part.getAbsolutePath(), player.getCurrentMusic().getPath());
    }
}
