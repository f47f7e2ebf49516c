/*
 * Creates one 70-second song Alpha with an existing Alpha.lrc beside it, opens the lyric editor on
 * it and waits for the old line to load. A blank save through the toolbar menu must leave both the
 * file and the screen unchanged. A real save must overwrite the .lrc and close the screen. Once
 * the background queue drains, the song's lyric path must be set. The helpers drive time by hand:
 * idle flushes BackgroundTask and advances the main looper in 10 ms steps, and await repeats that
 * until its condition holds.
 */
package com.prisario.music.activity;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Editing a song's lyric (ActivityLyricEdit): the screen opens with the song's lyric, and a save
 * writes the text to an .lrc beside the audio file and assigns it to the song in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLyricEditTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy even when the test
     * fails midway.
     */
    private ActivityController<ActivityLyricEdit> screen;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        // The player singleton is cleared before the song is scanned and again after the test, so
        // no controller from another test lingers.
        resetPlayer();
        wav(new File(temp.getRoot(), "Music"), "Alpha.wav", 70, "Ann", "One", "Pop");
        installMedia(temp.getRoot());
        scan();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // Null when setUp failed before the screen was built.
            screen.pause().stop().destroy();
        }
        // Released before the singleton reference is dropped by resetPlayer.
        AudioController.getInstance().release();
        resetPlayer();
    }

    @Test
    public void theEditedLyricIsSavedBesideTheSongAndAssignedToIt() throws Exception {
        Music song = MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).get(0);
        // Alpha.lrc sits in the song's own folder, where the editor is expected to read it and
        // write the save.
        File lrc = new File(new File(song.getPath()).getParentFile(), "Alpha.lrc");
        Files.write(lrc.toPath(), "[00:01.00]Old line\n".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricEdit.class).putExtra("music", song);
        screen = Robolectric.buildActivity(ActivityLyricEdit.class, intent).setup();
        ActivityLyricEdit activity = screen.get();
        EditText input = activity.findViewById(R.id.lrc_edit_input);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        await("the song's lyric is shown", () -> input.getText().toString().contains("[00:01.00]Old line"));

        // Blank text is refused: nothing is written and the screen stays.
        input.setText("   ");
        // performIdentifierAction runs the menu item's handler as a tap would; 0 passes no flags.
        toolbar.getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
        // Thirty rounds of 10 ms each, so any write from the refused save would have happened
        // before the file is checked.
        idle(300);
        assertFalse(activity.isFinishing());
        assertEquals("[00:01.00]Old line\n", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));

        input.setText("[00:02.00]New line");
        toolbar.getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
        await("the screen closes after the save", activity::isFinishing);
        assertEquals("[00:02.00]New line", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        // One more flush so work queued by the save runs before the library is read.
        flushDatabase();
        assertEquals(lrc.getAbsolutePath(), MusicDataManager.getInstance().getMusic(song.getId()).getLyricPath());
    }

    /** Lets the background threads and the main looper run until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s budget; on timeout the message names what was being awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            idle(10);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs in whole 10 ms steps, rounding up: idle(15) runs two steps, 20 ms.
        for (long done = 0; done < millis; done += 10) {
            flushDatabase();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A short real sleep lets background threads run between simulated looper steps.
            Thread.sleep(2);
        }
    }

    private static void flushDatabase() throws InterruptedException {
        // Queues a countdown on BackgroundTask and waits up to 5 s for it to run, failing the test
        // otherwise.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void resetPlayer() throws Exception {
        // Sets AudioController's private static instance field to null by reflection, discarding
        // the shared controller between tests.
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
