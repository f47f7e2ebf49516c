package com.prisario.video.activity;

import static com.prisario.video.activity.VideoMainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.db.MediaDao;
import app.db.helper.DatabaseHelper;
import app.storage.VideoPlayUtils;
import util.AppHolder;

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
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finding duplicate videos: the screen groups the library's videos of the same size and the same
 * duration, leaves the others out, and auto-select marks all but one video of each group.
 */
@RunWith(RobolectricTestRunner.class)
// Tall enough that every group stays on screen with the selection bar shown.
@Config(qualifiers = "w400dp-h1600dp")
public class VideoActivityFilterDuplicateTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final List<MediaItem> library = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Resets the database singleton and deletes its file, so only the videos inserted below
        // are in the library.
        Field field = Class.forName("app.db.DatabaseManager").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
    }

    /** A video the scan stored, with its size and duration as the media store gave them. */
    private void stored(String path, long size, int durationMs) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        // The file is empty on disk. Size and duration come only from the stored item, so grouping
        // uses the stored values.
        file.createNewFile();
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle(file.getName().replace(".mp4", ""));
        item.setDateModified(file.lastModified());
        // Ids 1, 2, 3 and on, one per video in insertion order.
        item.setMediaStoreId(library.size() + 1);
        item.setSize(size);
        item.setDuration(durationMs);
        library.add(item);
    }

    @Test
    public void sameSizeAndDurationVideosAreGroupedAndOthersLeftOut() throws Exception {
        // Worked out: {a, a2} and {d, d2} group. b and c each match a only on one of the two
        // values. e and e2 have size 0, so two groups of 4 videos in all.
        stored("Movies/a.mp4", 500_000, 60_000);
        stored("Copies/a2.mp4", 500_000, 60_000);
        // Same size, other duration; same duration, other size.
        stored("Movies/b.mp4", 500_000, 90_000);
        stored("Movies/c.mp4", 700_000, 60_000);
        stored("Movies/d.mp4", 300_000, 5_000);
        stored("Copies/d2.mp4", 300_000, 5_000);
        // Videos of unknown size are never taken for duplicates.
        stored("Movies/e.mp4", 0, 5_000);
        stored("Copies/e2.mp4", 0, 5_000);
        assertTrue(MediaDao.insertItems(library));

        VideoActivityFilterDuplicate screen = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().get();
        ViewFlipper flipper = screen.findViewById(R.id.view_flipper);
        RecyclerView groupsView = screen.findViewById(R.id.recycler_view);
        // Child 1 of the flipper is the list page. Both the page and the two groups are waited
        // for.
        await("groups listed", () -> flipper.getDisplayedChild() == 1 && groups(groupsView, false).size() == 2);

        assertEquals(List.of(List.of("a", "a2"), List.of("d", "d2")), groups(groupsView, false));
        // 4 is the number of videos in the two groups; b, c, e and e2 are not counted.
        assertEquals(VideoPlayUtils.getVideoCountText(screen, 4),
                ((TextView) screen.findViewById(R.id.tv_video_count)).getText().toString());

        // Auto-select keeps one video of each group and marks the rest for deletion.
        screen.setEditMode(true);
        await("selection shown", () -> groups(groupsView, true).size() == 2);
        for (List<String> selected : groups(groupsView, true)) {
            assertEquals(1, selected.size());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
    }

    /**
     * The names in each shown group (only the selected ones with selectedOnly), groups with none
     * left out, each sorted, in name order.
     */
    private static List<List<String>> groups(RecyclerView groupsView, boolean selectedOnly) {
        List<List<String>> groups = new ArrayList<>();
        // Only attached rows are seen, which is why the screen is made tall enough for every
        // group.
        for (int i = 0; i < groupsView.getChildCount(); i++) {
            List<String> names = new ArrayList<>();
            collect(groupsView.getChildAt(i), selectedOnly, names);
            if (!names.isEmpty()) {
                Collections.sort(names);
                groups.add(names);
            }
        }
        // Names are sorted within a group and groups by their first name, so the result does not
        // depend on on-screen order.
        groups.sort((x, y) -> x.get(0).compareTo(y.get(0)));
        return groups;
    }

    private static void collect(View v, boolean selectedOnly, List<String> names) {
        // A video's row is a child of its group's inner list.
        if (((View) v.getParent()).getId() == R.id.item_recycler) {
            // A row counts as selected through its checkbox's selected state.
            if (!selectedOnly || v.findViewById(R.id.checkbox).isSelected()) {
                names.add(((TextView) v.findViewById(R.id.tv_video_name)).getText().toString());
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), selectedOnly, names);
            }
        }
    }
}
