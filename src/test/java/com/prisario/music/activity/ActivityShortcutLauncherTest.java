/*
 * Robolectric test of ActivityShortcutLauncher started with the shuffle action, run with
 * PacedAudioTrack as a shadow. setUp scans three songs, saves a non-shuffled mode and restores a
 * fresh player. The test then checks that the activity finishes inside create, that playback
 * starts with all three songs queued, and that the player's random mode is on.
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

import android.content.Intent;

import com.prisario.music.entity.Music;

import app.player4.AudioController;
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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The launcher's "shuffle all" shortcut: it starts the whole library playing in shuffle mode and
 * closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ActivityShortcutLauncherTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        // Empties the library first so only the three songs made here are scanned.
        resetLibrary();
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        // Shuffle is saved as off before the player is restored, so a RANDOM_ON mode afterwards
        // can only come from the shortcut.
        PlayModeHelper.save(PlayMode.of(PlayMode.RANDOM_OFF, PlayMode.LOOP_ALL));
        resetPlayer();
        player = restoredPlayer();
    }

    @After
    public void tearDown() throws Exception {
        resetPlayer();
        // Shuffle stays saved otherwise, and later tests expect songs in order.
        PlayModeHelper.save(PlayMode.of(PlayMode.RANDOM_OFF, PlayMode.LOOP_ALL));
    }

    @Test
    public void theShuffleShortcutPlaysTheWholeLibraryShuffled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShortcutLauncher.class)
                .setAction("com.prisario.music.ACTION_SHUFFLE");
        // Only create() is run, and the activity is already finishing after it.
        ActivityShortcutLauncher screen = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).create().get();
        assertTrue(screen.isFinishing());

        // Waits for 300 ms of playback with exactly three songs in the queue.
        await("playing", () -> player.isPlaying() && player.getPosition() > 300 && player.getQueueSize() == 3);
        assertEquals(PlayMode.RANDOM_ON, player.getPlayMode().getRandomMode());
        // Titles are gathered into a set because shuffled order differs from run to run.
        Set<String> queued = new TreeSet<>();
        for (Object music : (List<?>) player.getMusicList(false)) {
            queued.add(((Music) music).getTitle());
        }
        assertEquals(Set.of("a", "b", "c"), queued);
    }
}
