/*
 * Robolectric test that drives ActivityLyricList against a temporary library holding one scanned
 * song and three empty .lrc files beside it. The test builds the screen with the song in the
 * intent, waits for the rows, narrows them through the search box, taps the one left and then
 * reads the song back from MusicDataManager to check the stored lyric path. The local await
 * alternately runs flushDatabase and advances the paused main looper, so that work handed to
 * BackgroundTask and to the main looper both get a turn while the condition is polled.
 */
package com.prisario.music.activity;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Choosing a song's lyric from the list (ActivityLyricList): the .lrc files in the song's folder
 * whose name matches the song are listed, others are not, the search box filters them, and a
 * tapped one becomes the song's lyric.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLyricListTest {
    /**
     * Its root holds the Music folder that installMedia registers, and JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Kept in a field so tearDown can take the activity through pause, stop and destroy. It stays
     * null if the test fails before building the screen, which the null check in tearDown covers.
     */
    private ActivityController<ActivityLyricList> screen;

    @Before
    public void setUp() throws Exception {
        // Clears the library and the AudioController singleton first, so this test scans and
        // builds its own instead of using whatever an earlier test in the same run left behind.
        resetLibrary();
        resetPlayer();
        File folder = new File(temp.getRoot(), "Music");
        wav(folder, "Alpha.wav", 70, "Ann", "One", "Pop");
        // Two lyric names carry the song's title: the plain one and an artist-dash-title form with
        // extra text. Other.lrc shares only the folder and must stay off the list.
        new File(folder, "Alpha.lrc").createNewFile();
        new File(folder, "Ann - Alpha (live).lrc").createNewFile();
        new File(folder, "Other.lrc").createNewFile();
        // The audio and lyric files must exist before installMedia and scan run, or the scan would
        // not see them.
        installMedia(temp.getRoot());
        scan();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The player is released and its static instance is then nulled, so the next test gets a
        // new one.
        AudioController.getInstance().release();
        resetPlayer();
    }

    @Test
    public void theMatchingLyricsAreListedAndTheTappedOneIsAssigned() throws Exception {
        // The library holds only Alpha, so the first entry of the list for MusicSet(-1) is that
        // song.
        Music song = MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricList.class).putExtra("KEY_MUSIC", song);
        screen = Robolectric.buildActivity(ActivityLyricList.class, intent).setup();
        ActivityLyricList activity = screen.get();
        View root = activity.getWindow().getDecorView();
        await("the matching lyrics are listed", () -> rows(root).size() == 2);
        List<String> listed = titles(root);
        // Sorted because the screen's row order is not what is under test.
        Collections.sort(listed);
        assertEquals(List.of("Alpha", "Alpha (live)"), listed);

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("LIVE");
        await("the search keeps one", () -> rows(root).size() == 1);
        assertEquals(List.of("Alpha (live)"), titles(root));

        rows(root).get(0).performClick();
        await("the list closes", activity::isFinishing);
        // Runs one more BackgroundTask round after the screen closes, before the database is read.
        flushDatabase();
        // The expected value is the absolute path of the chosen file in the song's own folder,
        // built the same way the song's path is split.
        String chosen = new File(new File(song.getPath()).getParentFile(), "Ann - Alpha (live).lrc").getAbsolutePath();
        assertEquals(chosen, MusicDataManager.getInstance().getMusic(song.getId()).getLyricPath());
    }

    /** The list rows on screen, top to bottom. */
    private static List<View> rows(View root) {
        // Only the RecyclerView's current child views are visited, and a child whose isShown is
        // false is skipped, so the count reflects rows actually visible.
        List<View> out = new ArrayList<>();
        RecyclerView list = root.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown()) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    /**
     * Titles come out in the same top-to-bottom order as rows returns them.
     */
    private static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root)) {
            out.add(((TextView) row.findViewById(R.id.music_item_title)).getText().toString());
        }
        return out;
    }

    /** Lets the background threads and the main looper run until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock limit, after which the wait fails with the given description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            flushDatabase();
            // Moves the main looper on by 10 ms per round. The 2 ms sleep then gives other threads
            // real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private static void flushDatabase() throws InterruptedException {
        // Queues a task that only counts the latch down, then waits up to 5 seconds for it; if it
        // has not run by then, assertTrue fails.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void resetPlayer() throws Exception {
        // Reflection sets the private static "instance" field of AudioController to null.
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
