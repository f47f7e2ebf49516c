/*
 * Robolectric check of the folder chooser. setUp locates the shared storage root above the app's
 * external files folder, writes three songs into two sibling folders plus one empty folder tree,
 * and scans them into the library. The single test opens the chooser with one folder already
 * chosen. It walks down into Music, ticks and unticks rows, goes back up, and checks the list of
 * paths returned as the result. Rows are found by their title text through Screens.row.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ezmusicplayer.demo.R;

import app.music.MusicSetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the folders to scan: the screen walks the storage folders with each folder's song
 * count, and the ticked folders go back to the caller as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {
    /**
     * The storage root, found in setUp. Every test path is built under it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        // The shared storage volume: the folder holding the app's "Android/data/<package>" folder.
        storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Climbs from a path shaped like root/Android/data/<package>/files up to the Android
        // folder. The parent of that folder is the root.
        while (!storage.getName().equals("Android")) {
            storage = storage.getParentFile();
        }
        storage = storage.getParentFile();
        // Jazz gets two songs and JazzFunk one, so Music should count 3. Podcasts/Old is created
        // empty, so Podcasts is listed without holding any songs.
        wav(new File(storage, "Music/Jazz"), "a.wav", 10, null, null, null);
        wav(new File(storage, "Music/Jazz"), "b.wav", 10, null, null, null);
        wav(new File(storage, "Music/JazzFunk"), "c.wav", 10, null, null, null);
        new File(storage, "Podcasts/Old").mkdirs();
        installMedia(storage);
        // Scanned after installing the store, so the library holds a, b and c before the chooser
        // opens.
        scan();
    }

    @Test
    public void tickedFoldersGoBackAsTheResult() throws Exception {
        String podcasts = new File(storage, "Podcasts").getAbsolutePath();
        // The caller's earlier choice goes in as selectPaths. The screen should show that path
        // ticked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanSettingActivity.class)
                .putExtra("selectPaths", new ArrayList<>(List.of(podcasts)));
        ScanSettingActivity screen = Robolectric.buildActivity(ScanSettingActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        // The list fills in asynchronously, so the test waits for the Music row instead of reading
        // at once.
        await("storage listed", () -> texts(root, R.id.scan_setting_item_title).contains("Music"));
        // A folder chosen before comes back ticked.
        assertTrue(row(root, R.id.scan_setting_item_title, "Podcasts").findViewById(R.id.scan_setting_item_checkbox).isSelected());
        // 3 is a and b in Jazz plus c in JazzFunk, all below Music.
        assertEquals(MusicSetUtil.formatSongCount(3), extra(root, "Music"));
        // Tapping the row itself opens the folder. Ticking goes through the checkbox; see tick().
        row(root, R.id.scan_setting_item_title, "Music").performClick();
        await("Music opened", () -> texts(root, R.id.scan_setting_item_title).equals(List.of("Jazz", "JazzFunk")));
        // A folder counts only its own songs, not those of a sibling whose name starts the same.
        assertEquals(MusicSetUtil.formatSongCount(2), extra(root, "Jazz"));
        assertEquals(MusicSetUtil.formatSongCount(1), extra(root, "JazzFunk"));

        // JazzFunk on, Jazz on, JazzFunk off: only Jazz is left newly ticked.
        tick(root, "JazzFunk");
        tick(root, "Jazz");
        tick(root, "JazzFunk");
        assertFalse(row(root, R.id.scan_setting_item_title, "JazzFunk").findViewById(R.id.scan_setting_item_checkbox).isSelected());

        // Back goes up a level before it leaves.
        screen.onBackPressed();
        // The screen stays open, because back went up from Music to the storage root.
        assertFalse(screen.isFinishing());
        await("storage listed again", () -> texts(root, R.id.scan_setting_item_title).contains("Podcasts"));

        // Start finishes the screen with RESULT_OK. The paths come back with the earlier Podcasts
        // first, then Music/Jazz, in that order.
        screen.findViewById(R.id.scan_setting_path_start).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(List.of(podcasts, new File(storage, "Music/Jazz").getAbsolutePath()),
                shadow.getResultIntent().getStringArrayListExtra("selectPaths"));
    }

    /**
     * Clicks the row's checkbox, not the row, since a row click would open the folder.
     */
    private static void tick(View root, String folder) {
        row(root, R.id.scan_setting_item_title, folder).findViewById(R.id.scan_setting_item_checkbox).performClick();
    }

    /**
     * Reads the row's extra text, which shows the folder's song count as formatted by
     * MusicSetUtil.
     */
    private static String extra(View root, String folder) {
        return ((android.widget.TextView) row(root, R.id.scan_setting_item_title, folder)
                .findViewById(R.id.scan_setting_item_extra)).getText().toString();
    }
}
