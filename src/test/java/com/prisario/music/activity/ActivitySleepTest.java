/*
 * Robolectric test of ActivitySleep with two scanned 70-second songs, run with PacedAudioTrack as
 * a shadow. Each round starts playback, opens the sleep screen to set one minute and then moves
 * the main looper on in 100 ms steps. With "after the song" off, the player must pause just after
 * the minute. With it on, the timer must wait and then stop at the end of the song playing. The
 * local await and idle both advance the looper and give the player's threads a short real sleep
 * between steps.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.resetPlayer;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.MusicPreferences;
import app.player4.AudioController;
import data.MusicDataManager;
import player.SleepTimer;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The sleep timer screen: the minutes chosen there stop the playing music when they run out, or,
 * with "after the song" on, when the song playing then ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivitySleepTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The restored player, set in setUp and released in tearDown.
     */
    private AudioController player;
    /**
     * The scanned library in the order the manager lists it, here a then b.
     */
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        // 70 seconds is longer than the one-minute timer, so in the "after the song" round the
        // song is still playing when the time runs out.
        wav(folder, "a.wav", 70, "Ann", "One", "Pop");
        wav(folder, "b.wav", 70, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
        songs = MusicDataManager.getInstance().getMusicList(new MusicSet(-1));
        // The timer preferences and any running timer are reset, so each run starts from the same
        // settings.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        MusicPreferences.getInstance().setTimerAfterPlay(false);
        SleepTimer.getInstance().stop();
        // Shuffle off with loop-all, saved before the player is restored.
        PlayModeHelper.save(PlayMode.of(PlayMode.RANDOM_OFF, PlayMode.LOOP_ALL));
        resetPlayer();
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        // The timer is stopped before the player is released and its singleton cleared.
        SleepTimer.getInstance().stop();
        player.release();
        resetPlayer();
    }

    @Test
    public void theChosenMinutesPausePlaybackOrWaitForTheSongToEnd() {
        player.setMusicList(new ArrayList<>(songs), 0);
        await("playing a", () -> player.isPlaying() && player.getPosition() > 300);
        setTimer(false);
        // 59 seconds in, a second short of the minute, playback must still be on.
        idle(59000);
        assertTrue("still playing before the time is up", player.isPlaying());
        // Two more seconds take the clock past the minute, after which a pause is expected.
        idle(2000);
        await("paused when the time is up", () -> !player.isPlaying());
        // The pause leaves a as the current song rather than moving on to b.
        assertEquals("a", player.getCurrentMusic().getTitle());

        // "After the song": when the time is up the song plays on, and playback stops at its end.
        player.setMusicList(new ArrayList<>(songs), 1);
        await("playing b", () -> player.isPlaying() && "b".equals(player.getCurrentMusic().getTitle()));
        setTimer(true);
        // 61 seconds cover the minute, yet b, being 70 seconds long, still has time left.
        idle(61000);
        assertTrue("the song plays on", player.isPlaying());
        // STATE_WAITING means the timer has run out and is holding until the song ends.
        assertEquals(SleepTimer.STATE_WAITING, SleepTimer.getInstance().getState());
        await("paused at the end of the song", () -> !player.isPlaying());
        assertEquals("b", player.getCurrentMusic().getTitle());
        // The position must be within 2 s of either end of the 70-second song: under 2000 ms if it
        // went back to the start, or over 68000 ms if it stopped near the end.
        assertTrue("stopped at the end of b, at " + player.getPosition(), player.getPosition() < 2000 || player.getPosition() > 68000);
        // Once the song has ended the timer is back to STATE_OFF.
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
    }

    /**
     * Opens the sleep screen, sets "after the song", types one minute as custom time and leaves
     * with back, which confirms.
     */
    private void setTimer(boolean afterSong) {
        // A new sleep screen is built on each call.
        ActivitySleep screen = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        // The option row is only clicked when the saved setting differs from the one wanted, since
        // the click flips it.
        if (afterSong != MusicPreferences.getInstance().isTimerAfterPlay()) {
            screen.findViewById(R.id.sleep_item_operation_2).performClick();
        }
        ((EditText) screen.findViewById(R.id.sleep_item_custom_edit)).setText("1");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back must leave a one-minute timer running with at most 60000 ms remaining.
        assertEquals(1, SleepTimer.getInstance().getMinutes());
        assertFalse(SleepTimer.getInstance().getRemainingTime() > 60000);
    }

    private static void await(String what, BooleanSupplier condition) {
        // A 60-second wall-clock limit, after which the wait fails with the given description.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            idle(100);
        }
    }

    /**
     * Lets the clock run on in 100 ms steps, giving the player's threads time to follow.
     */
    private static void idle(long millis) {
        // Steps are whole 100 ms units, so a value that is not a multiple rounds up, for example
        // 150 gives two steps, 200 ms.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets the player's background threads run between looper
                // steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
