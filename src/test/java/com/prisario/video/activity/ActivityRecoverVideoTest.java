/*
 * Checks the recover-video screen against a fresh media database. setUp initialises AppHolder with
 * the test application, sets DatabaseManager's static instance to null and deletes the database
 * file. The test inserts two video records backed by empty temporary files and removes b from the
 * library while its file is kept. It then expects b to be listed on ActivityRecoverVideo.
 * Selecting all and restoring must bring the library back to two items, empty both the screen and
 * the removed list, and clear the selection.
 */
package com.prisario.video.activity;

import static com.prisario.video.activity.VideoMainActivityTest.await;
import static com.prisario.video.activity.VideoMainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.db.MediaDao;
import app.db.helper.DatabaseHelper;
import app.storage.HiddenMediaHelper;
import util.AppHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Recovering deleted videos: a video removed from the library (its file kept) is listed on the
 * recover screen, and restoring it puts it back in the library and off that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecoverVideoTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // DatabaseManager is reached by class name, and its instance is cleared before the file
        // named by DatabaseHelper.NAME is deleted.
        Field field = Class.forName("app.db.DatabaseManager").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
    }

    /**
     * Builds a record for a new empty temporary file. The title is the given name and the date
     * modified comes from the file. Size and duration are fixed at 200 * 1024 = 204800 bytes and
     * 60000 ms rather than read from the file. newFile throws if the same name is used twice in
     * one test.
     */
    private MediaItem video(String name) throws Exception {
        File file = temp.newFile(name + ".mp4");
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle(name);
        item.setDateModified(file.lastModified());
        item.setSize(200 * 1024);
        item.setDuration(60_000);
        return item;
    }

    /**
     * Counts what MediaDao.getSetItems returns for the set with id -1, called with the arguments 1
     * and true; the test treats this as the library size.
     */
    private static int libraryCount() {
        return MediaDao.getSetItems(1, new MediaSet(-1), true).size();
    }

    @Test
    public void aRemovedVideoIsListedAndRestoredToTheLibrary() throws Exception {
        List<MediaItem> items = new ArrayList<>();
        items.add(video("a"));
        items.add(video("b"));
        assertTrue(MediaDao.insertItems(items));
        // Removed from the list only, as the delete dialog does when the file is kept.
        HiddenMediaHelper.deleteMedia(RuntimeEnvironment.getApplication(), items.subList(1, 2), 1, false, false);
        // The count is polled rather than asserted at once, dropping from 2 to 1 once b is
        // removed.
        await("removed", () -> libraryCount() == 1);
        // b's file must still exist after the removal.
        assertTrue(new File(items.get(1).getPath()).exists());

        ActivityRecoverVideo screen = Robolectric.buildActivity(ActivityRecoverVideo.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits until exactly one row is bound before reading the titles.
        await("removed video listed", () -> texts(root, R.id.tv_video_name).size() == 1);
        assertEquals(List.of("b"), texts(root, R.id.tv_video_name));

        // Restore does nothing until a video is selected.
        screen.findViewById(R.id.btn_restore).performClick();
        // Select all marks every listed video, which the second restore click then acts on.
        screen.findViewById(R.id.menu_select_all).performClick();
        assertTrue(screen.findViewById(R.id.menu_select_all).isSelected());
        screen.findViewById(R.id.btn_restore).performClick();
        // Both conditions are polled together: the library is back to two items and no row remains
        // on the screen.
        await("restored", () -> libraryCount() == 2 && texts(root, R.id.tv_video_name).isEmpty());
        assertTrue(MediaDao.getRemovedItems(1).isEmpty());
        // The selection is cleared once the restore finishes.
        assertFalse(screen.findViewById(R.id.menu_select_all).isSelected());
    }
}
