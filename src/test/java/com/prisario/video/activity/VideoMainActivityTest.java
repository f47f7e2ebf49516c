/*
 * Tests the video home's folder listing and the edit screen's picks, and provides static helpers
 * that other tests in this package import. setUp resets the app holder, clears the DatabaseManager
 * singleton, deletes the database and mounts external storage. video writes sparse files of a
 * given size. texts and row walk the shown view tree through collect, keeping each matching text
 * together with its list row at the same index. idle and await move background work forward and
 * then the main looper; await repeats until a condition holds or a 30 second deadline passes.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.db.MediaDao;
import app.db.VideoLibraryTest;
import app.db.helper.DatabaseHelper;
import app.event.MainThreadBus;
import app.storage.VideoPreferences;
import data.BackgroundTask;
import message.ResumeStatusEvent;
import permission.PermissionUtils;
import stubs.media.MediaStoreStub;
import util.AppHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
 * The video home as the program opens it: once storage access is granted the video scan runs
 * over the media provider, the home lists the video folders, and a tapped folder opens under its
 * name and lists its videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {
    /**
     * Each test's video folders live under this root, which is removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * SubtitleDownloadTest also calls this method on a fresh instance, so it must not depend on
     * the temp rule.
     */
    @Before
    public void setUp() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Clearing the static instance makes the next database use open a new database after the
        // deletion below, instead of the previous test's open one.
        Field field = Class.forName("app.db.DatabaseManager").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
        // External storage is mounted so the activities see available storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The view type preference is fixed so every test starts from the same layout setting.
        VideoPreferences.getInstance().setVideoViewType(7);
    }

    /**
     * Creates a sparse file of kb times 1024 bytes with no real content; for example, 200 gives
     * 204800 bytes. The 1024L keeps the product a long.
     */
    static File video(File dir, String name, int kb) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // try-with-resources closes the file even if setLength throws.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(kb * 1024L);
        }
        return file;
    }

    @Test
    public void theHomeListsVideoFoldersAndAFolderListsItsVideos() throws Exception {
        // Movies gets two videos and Clips one, plus tiny.mp4, which the scan is expected to skip.
        File movies = new File(temp.getRoot(), "Movies");
        File clips = new File(temp.getRoot(), "Clips");
        video(movies, "b.mp4", 200);
        video(movies, "a.mp4", 300);
        video(clips, "c.mp4", 200);
        // The scan leaves out files of 100 KB or less.
        video(clips, "tiny.mp4", 50);
        // The media provider is installed over the whole temp root, so both folders are
        // candidates.
        MediaStoreStub.install(temp.getRoot());

        // Before the grant, nothing has been scanned, so after idling no folder rows are shown.
        VideoMainActivity home = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        idle();
        assertTrue(texts(root, R.id.video_folder_item_name).isEmpty());

        // The user grants the storage access the home asked for: the scan runs and the home
        // reloads.
        String[] permissions = PermissionUtils.getPermissions(2);
        // The grant and the hand-called result mirror what the user accepting the request would
        // give.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(12300, permissions, granted);
        // Clips still counts as a folder because of c.mp4, so there are two folder names.
        await("folders listed", () -> texts(root, R.id.video_folder_item_name).size() == 2);
        // The folder names are sorted before comparing, since the test does not fix their display
        // order.
        assertEquals(List.of("Clips", "Movies"), sorted(texts(root, R.id.video_folder_item_name)));

        View moviesRow = row(root, R.id.video_folder_item_name, "Movies");
        assertNotNull(moviesRow);
        moviesRow.performClick();
        // The click only records an intent, which is checked to target FolderVideoActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderVideoActivity.class.getName(), started.getComponent().getClassName());

        // The folder screen is built from that same intent, so the extras the home put in drive
        // its title and list.
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class, started).setup().get();
        View folderRoot = folder.getWindow().getDecorView();
        assertEquals("Movies", ((Toolbar) folder.findViewById(R.id.toolbar)).getTitle().toString());
        // The titles show without the .mp4 extension.
        await("videos listed", () -> texts(folderRoot, R.id.tv_video_name).size() == 2);
        assertEquals(List.of("a", "b"), sorted(texts(folderRoot, R.id.tv_video_name)));
    }

    /**
     * The videos go straight into MediaDao, so no scan or permission callback is involved.
     */
    @Test
    public void theEditScreenKeepsThePicksOverAReloadAndDropsDeletedOnes() throws Exception {
        File movies = new File(temp.getRoot(), "Movies");
        movies.mkdirs();
        List<MediaItem> items = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            // The third argument runs 1, 2, 3 as the list grows.
            items.add(VideoLibraryTest.scanned(movies, name, items.size() + 1, 60000));
        }
        // insertItems returns true when the insert succeeds, and the test asserts that.
        assertTrue(MediaDao.insertItems(items));
        // Permissions are granted before the edit activity is built, since no request flow runs in
        // this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getPermissions(PermissionUtils.GROUP_VIDEO));
        // The folder menu's select opens the edit screen with nothing picked.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("KEY_EDIT_SET", MediaDao.getFolders().get(0)).putExtra("KEY_EDIT_SELECT_INDEX", -1);
        // The edit activity is built straight from the hand-made intent.
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        View root = edit.getWindow().getDecorView();
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // The test waits for all three rows, then picks a and b by clicking their rows.
        await("videos listed", () -> texts(root, R.id.tv_video_name).size() == 3);
        row(root, R.id.tv_video_name, "a").performClick();
        row(root, R.id.tv_video_name, "b").performClick();

        // A video the scan found meanwhile, then a reload, as the resume setting's switch posts.
        assertTrue(MediaDao.insertItems(List.of(VideoLibraryTest.scanned(movies, "d.mp4", 4, 60000))));
        MainThreadBus.getInstance().post(new ResumeStatusEvent());
        // After the reload, four rows show and the toolbar still counts two picks, so the picks of
        // a and b survive.
        await("reloaded", () -> texts(root, R.id.tv_video_name).size() == 4);
        assertEquals(edit.getString(R.string.video_select_medias, 2), toolbar.getTitle().toString());

        // Deleting the picks leaves none picked.
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Two rows remain, and the title uses the other string with a count of 0, so the deleted
        // picks are dropped from the selection.
        await("deleted", () -> texts(root, R.id.tv_video_name).size() == 2);
        assertEquals(edit.getString(R.string.video_select_media, 0), toolbar.getTitle().toString());
    }

    /**
     * Sorts a copy, so the caller's list stays in display order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /** The texts of the shown views with that id, top to bottom. */
    static List<String> texts(View root, int id) {
        // collect always fills both lists, and only the texts are returned here.
        List<String> out = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        collect(root, id, out, rows);
        return out;
    }

    /** The list row holding the view with that id and text. */
    static View row(View root, int id, String text) {
        List<String> out = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        // texts and rows grow in lockstep inside collect, so the index of a text is also the index
        // of its row.
        collect(root, id, out, rows);
        int index = out.indexOf(text);
        return index < 0 ? null : rows.get(index);
    }

    private static void collect(View v, int id, List<String> texts, List<View> rows) {
        // isShown skips views that are hidden or whose ancestors are hidden. The cast below
        // assumes that id always belongs to a TextView.
        if (v.getId() == id && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
            View item = v;
            // Climbs until the parent is a RecyclerView, so the recorded view is the whole list
            // item. With no RecyclerView above, the climb stops at the top of the view tree.
            while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            rows.add(item);
        }
        // The walk continues into a matching view's children, and children are visited in index
        // order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, texts, rows);
            }
        }
    }

    /**
     * The latch counts down only once BackgroundTask reaches this task, so tasks queued ahead of
     * it have been taken first. The wait is capped at 5 s and its outcome is ignored, and then the
     * main looper runs what was posted to it.
     */
    static void idle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background threads and the main looper run until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 30 s from the first check.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any work, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message names what was being waited for.
                throw new AssertionError("timed out waiting for: " + what);
            }
            // Each round drains the background queue and then advances the main looper by 10 ms,
            // so delayed posts run too. The 2 ms sleep gives other threads time between rounds.
            CountDownLatch done = new CountDownLatch(1);
            BackgroundTask.execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }
}
