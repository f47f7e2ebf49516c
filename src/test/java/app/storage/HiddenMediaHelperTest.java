/*
 * Drives HiddenMediaHelper's hide and unhide against a library of two 200 KB videos that
 * MediaScanner syncs through a MediaStore stub. setUp gives each test a fresh database and an
 * empty safe index before the scan. With a safe password, security question and answer set,
 * hideMedia moves the file into HIDE_DIR and out of the library, and unhideMedia puts it back.
 * With none set, hideMedia leaves the file and starts HideVideoActivity with the pending items.
 * Hiding and restoring finish on background threads and the main looper, so the first test polls
 * with await until files and library agree.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.HideVideoActivity;

import app.db.MediaDao;
import app.db.MediaScanner;
import app.db.helper.DatabaseHelper;
import data.BackgroundTask;
import stubs.media.MediaStoreStub;
import util.AppHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The private video safe: hiding a video moves its file into the safe and out of the library,
 * and taking it out of the safe puts the file back where it was and into the library again.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenMediaHelperTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File a;
    private File b;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // AppHolder gets the application before any database or preference code reaches for it.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Nulls DatabaseManager's static instance so the next access builds a new manager over the
        // database deleted just below, not one left over from an earlier test.
        Field field = Class.forName("app.db.DatabaseManager").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Whatever an earlier test left in the safe's index is dropped.
        HiddenMediaHelper.saveHidden(new ArrayList<>(), 1);
        File movies = temp.newFolder("Movies");
        a = video(movies, "a.mp4");
        b = video(movies, "b.mp4");
        // The stub is installed over the temp root before syncMedia, because the sync reads the
        // media it exposes.
        MediaStoreStub.install(temp.getRoot());
        MediaScanner.getInstance().syncMedia(RuntimeEnvironment.getApplication());
        // A started Activity serves as hideMedia's context, and the second test reads the Intent
        // it was asked to start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        VideoPreferences preferences = VideoPreferences.getInstance();
        preferences.setSafePatternPassword("");
        preferences.setSecurityQuestion("");
        preferences.setSecurityAnswer("");
    }

    /**
     * Setting the length gives a 200 * 1024 = 204800-byte file; after unhiding, the restored file
     * is checked against this size.
     */
    private static File video(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(200 * 1024);
        }
        return file;
    }

    /**
     * Paths of the items MediaDao returns for MediaSet(-1) with type 1, sorted so the DAO's order
     * does not matter to the assertions.
     */
    private static List<String> library() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : MediaDao.getSetItems(1, new MediaSet(-1), true)) {
            paths.add(item.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    /**
     * Looks up the library row by absolute path, so hideMedia gets the stored item rather than a
     * bare one.
     */
    private static MediaItem stored(File file) {
        return MediaDao.getMediaItem(file.getAbsolutePath());
    }

    @Test
    public void aHiddenVideoLeavesTheLibraryAndComesBackToItsPlace() throws Exception {
        // All three lock settings are set so hideMedia hides at once instead of opening the lock
        // setup, as the second test shows it does without them.
        VideoPreferences.getInstance().setSafePatternPassword("1234");
        VideoPreferences.getInstance().setSecurityQuestion("pet");
        VideoPreferences.getInstance().setSecurityAnswer("cat");
        assertEquals(List.of(a.getAbsolutePath(), b.getAbsolutePath()), library());

        List<MediaItem> items = new ArrayList<>();
        items.add(stored(a));
        HiddenMediaHelper.hideMedia(activity, items, 1, false);
        // Waits on both the hidden index and the library, since each is updated separately.
        await("hidden", () -> HiddenMediaHelper.getHiddenVideo().size() == 1 && library().size() == 1);
        assertFalse(a.exists());
        assertEquals(List.of(b.getAbsolutePath()), library());
        MediaItem hidden = (MediaItem) HiddenMediaHelper.getHiddenVideo().get(0);
        File hiddenFile = new File(hidden.getPath());
        assertTrue(hiddenFile.isFile());
        // The hidden copy lives under HIDE_DIR, and its title "a" is the file name without ".mp4".
        assertTrue(hidden.getPath().startsWith(HiddenMediaHelper.HIDE_DIR));
        assertEquals("a", hidden.getTitle());

        HiddenMediaHelper.unhideMedia(activity, HiddenMediaHelper.getHiddenVideo(), 1);
        await("back", () -> a.exists() && library().size() == 2);
        assertFalse(hiddenFile.exists());
        // The file is back at its old path with its full 204800 bytes.
        assertEquals(200 * 1024, a.length());
        assertTrue(HiddenMediaHelper.getHiddenVideo().isEmpty());
        assertEquals(List.of(a.getAbsolutePath(), b.getAbsolutePath()), library());
    }

    @Test
    public void withoutASafeLockNothingIsHiddenAndTheLockSetupOpens() throws Exception {
        List<MediaItem> items = new ArrayList<>();
        items.add(stored(a));
        HiddenMediaHelper.hideMedia(activity, items, 1, false);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HideVideoActivity.class.getName(), started.getComponent().getClassName());
        // The items that were to be hidden travel to HideVideoActivity under
        // "key_video_item_list".
        ArrayList<MediaItem> pending = started.getParcelableArrayListExtra("key_video_item_list");
        assertEquals(a.getAbsolutePath(), pending.get(0).getPath());
        assertTrue(a.exists());
        assertTrue(HiddenMediaHelper.getHiddenVideo().isEmpty());
        assertEquals(2, library().size());
    }

    /** Lets the background threads and the main looper run until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round queues a latch task and waits up to 5 s, runs 10 ms of the main looper's
        // clock and sleeps 2 ms. The condition is checked only after a round, so at least one
        // round always runs. The deadline is checked only at the top, so the last round can run
        // past 30 s.
        long end = System.currentTimeMillis() + 30000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            CountDownLatch done = new CountDownLatch(1);
            BackgroundTask.execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        } while (!condition.getAsBoolean());
    }
}
