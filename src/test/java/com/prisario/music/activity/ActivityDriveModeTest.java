/*
 * Scans three 20-second WAV songs and saves the play mode as random off and loop all. The player
 * singleton is reset and restored before each test and reset again after it. The test plays the
 * whole library from index 0 and opens drive mode. It then presses the play/pause and next
 * buttons, checking both the player and the screen's title, artist and selected state.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.MusicDataManager;
import mode.PlayModeHelper;
import playmode.PlayMode;
import stubs.media.PacedAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * Drive mode: its big buttons pause and skip the playing song, and it shows the song playing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityDriveModeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        // Grants the audio-media permission on the application before any library code runs in
        // this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        // Saved before the player is reset and restored; with random off and loop all, next from a
        // is b.
        PlayModeHelper.save(PlayMode.of(PlayMode.RANDOM_OFF, PlayMode.LOOP_ALL));
        resetPlayer();
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
    }

    @Test
    public void theButtonsPauseAndSkipAndTheScreenShowsTheSong() {
        // The library list is copied into a new list before it is handed to the player.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        // A position above 300 proves a is really playing before the screen opens, so the screen
        // starts with a shown.
        await("playing a", () -> player.isPlaying() && player.getPosition() > 300);
        ActivityDriveMode screen = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        TextView title = screen.findViewById(R.id.drive_mode_title);
        assertEquals("a", title.getText().toString());

        screen.findViewById(R.id.drive_mode_play_pause).performClick();
        // The play/pause view's selected state mirrors playback: cleared on pause, set again once
        // b plays.
        await("paused and shown paused", () -> !player.isPlaying() && !screen.findViewById(R.id.drive_mode_play_pause).isSelected());
        screen.findViewById(R.id.drive_mode_next).performClick();
        // Runs the main looper's queued work so the skip has taken effect before getCurrentMusic
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", player.getCurrentMusic().getTitle());
        await("b shown", () -> "b".equals(title.getText().toString()));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.drive_mode_artist)).getText().toString());
        // Next starts the next song playing even from pause.
        await("b playing", () -> player.isPlaying() && player.getPosition() > 300);
        assertTrue("shown playing", screen.findViewById(R.id.drive_mode_play_pause).isSelected());
    }
}
