/*
 * Robolectric checks of the scan screen against a stubbed media store filled with generated wav
 * files. The FreshLibrary rule provides the folder, an empty library and a fresh player. setUp
 * writes the songs and installs the stub. Each test opens the screen, either with auto_start or by
 * tapping start, and waits through Screens.await until the status text shows the expected song
 * count. Files written after setUp only count once media.rescan() has run. The latch lets one test
 * hold the database thread while it leaves the screen.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.fragment;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.dialog3.CommonDialog;
import app.music.MusicPreferences;
import data.BackgroundTask;
import data.MusicDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.media.MediaStoreStub;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The scan screen opened to start at once: it reads the device's music into the library and shows
 * how many songs it holds; leaving while the scan runs asks first, and the scan ends anyway.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {
    /**
     * Also releases the player before the folder is deleted, so no song file stays in use.
     */
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    /**
     * Holds a single count. Only the mid-scan test waits on it; tearDown counts it down again, so
     * the database thread is never left blocked when that test fails early. A second countDown at
     * zero has no effect.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * The store stub over the rule's folder. Its rescan() has to run after new files are written,
     * or the scan does not see them.
     */
    private MediaStoreStub media;

    @Before
    public void setUp() throws Exception {
        // An empty folder list means no folder is chosen, so the scan covers every folder.
        MusicPreferences.getInstance().setScanFolders(new java.util.ArrayList<String>());
        File music = new File(temp.getRoot(), "Music");
        // The third argument is the length in seconds. The filter test shows 10 s songs dropped by
        // the under-a-minute filter while 70 s is kept.
        wav(music, "One.wav", 10, null, null, null);
        wav(music, "Two.wav", 10, null, null, null);
        // Left out by the default size filter.
        wav(music, "Tiny.wav", 2, null, null, null);
        // Installed after the files are written, so the stub lists One, Two and Tiny.
        media = installMedia(temp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        gate.countDown();
    }

    /**
     * The auto_start extra makes the screen begin scanning on creation. The mid-scan test sees the
     * status read scanning straight after setup.
     */
    private static ScanMusicActivity openAutoStart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanMusicActivity.class)
                .putExtra("auto_start", true);
        return Robolectric.buildActivity(ScanMusicActivity.class, intent).setup().get();
    }

    @Test
    public void theScanFillsTheLibraryAndShowsTheSongCount() throws Exception {
        ScanMusicActivity screen = openAutoStart();
        TextView status = screen.findViewById(R.id.scan_music_status);
        // 2 is One and Two. Tiny is excluded by the size filter, which is on by default.
        String done = screen.getString(R.string.scan_finished, 2);

        await("scan finished", () -> done.contentEquals(status.getText()));
        // The scan result lands in the data manager's full list, not just in the status text.
        assertEquals(2, MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).size());
        // The start button is enabled again once the scan has ended. During a scan it stays
        // disabled.
        assertTrue(screen.findViewById(R.id.scan_music_start).isEnabled());

        // The start button scans again and picks up a new song.
        wav(new File(temp.getRoot(), "Music"), "Three.wav", 10, null, null, null);
        // Without the rescan the stub would still list only the first two songs, and the count
        // would stay at 2.
        media.rescan();
        screen.findViewById(R.id.scan_music_start).performClick();
        String again = screen.getString(R.string.scan_finished, 3);
        await("rescan finished", () -> again.contentEquals(status.getText()));
    }

    @Test
    public void chosenFoldersLimitTheLibraryToTheirSongs() throws Exception {
        File jazz = new File(temp.getRoot(), "Music/Jazz");
        wav(jazz, "Blue.wav", 10, null, null, null);
        // A sibling whose name begins with the chosen one is not under it.
        wav(new File(temp.getRoot(), "Music/JazzFunk"), "Groove.wav", 10, null, null, null);
        // The screen is opened without auto_start, so no scan runs until a folder result arrives.
        media.rescan();
        ScanMusicActivity screen = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        screen.findViewById(R.id.scan_music_folders).performClick();
        // The folders row starts the folder screen for a result. That intent is reused below to
        // hand results back.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanSettingActivity.class.getName(), pick.getComponent().getClassName());

        Intent chosen = new Intent().putStringArrayListExtra("selectPaths",
                new java.util.ArrayList<>(java.util.List.of(jazz.getPath())));
        // An OK result with selectPaths starts a scan of just Music/Jazz. The count is 1 (Blue),
        // because Groove's folder only shares the name's beginning.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, chosen);
        TextView status = screen.findViewById(R.id.scan_music_status);
        String done = screen.getString(R.string.scan_finished, 1);
        await("scan finished", () -> done.contentEquals(status.getText()));
        assertEquals("Blue", MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).get(0).getTitle());

        // No folder chosen: every folder again.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectPaths", new java.util.ArrayList<String>()));
        // The full count is 4: One, Two, Blue and Groove. Tiny is still left out by size.
        String all = screen.getString(R.string.scan_finished, 4);
        await("full scan finished", () -> all.contentEquals(status.getText()));
    }

    @Test
    public void leavingMidScanAsksFirstAndTheScanStillEnds() throws Exception {
        // Holds the database thread so the scan stays queued while the screen is left.
        BackgroundTask.execute(() -> {
            // While this task waits, the scan the screen queues cannot start, so the screen stays
            // in its scanning state.
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so an interrupt during teardown is not lost.
                Thread.currentThread().interrupt();
            }
        });
        ScanMusicActivity screen = openAutoStart();
        TextView status = screen.findViewById(R.id.scan_music_status);
        // With the database thread held, the status reads scanning and start stays disabled.
        assertEquals(screen.getString(R.string.scan_scanning), status.getText().toString());
        assertFalse(screen.findViewById(R.id.scan_music_start).isEnabled());

        // Back during a scan shows a CommonDialog instead of finishing.
        screen.onBackPressed();
        CommonDialog ask = fragment(screen, CommonDialog.class);
        assertFalse(screen.isFinishing());
        // Cancel closes the question and leaves the screen open.
        ask.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // OK on a new question finishes the screen, even though the scan is still queued.
        fragment(screen, CommonDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // Releasing the gate lets the queued scan run. The library reaches two songs after the
        // screen has finished.
        gate.countDown();
        await("scan ended", () -> MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).size() == 2);
    }

    @Test
    public void theFilterRowsChooseWhichFilesTheScanLeavesOut() throws Exception {
        wav(new File(temp.getRoot(), "Ringtones"), "Ring.wav", 10, null, null, null);
        // At 70 seconds this file is the only one that survives the under-a-minute filter later in
        // the test.
        wav(new File(temp.getRoot(), "Music"), "Long.wav", 70, null, null, null);
        media.rescan();
        ScanMusicActivity screen = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.scan_music_status);
        // The size filter is on by default; that is why Tiny was missing from the earlier counts.
        assertTrue(screen.findViewById(R.id.scan_filter_size).isSelected());
        // Small files in, ringtones out: One, Two, Tiny and Long.
        screen.findViewById(R.id.scan_filter_size).performClick();
        // Turns the ringtone filter on, so Ring.wav in Ringtones is left out of the 4 counted.
        screen.findViewById(R.id.scan_filter_ringtone).performClick();
        screen.findViewById(R.id.scan_music_start).performClick();
        String four = screen.getString(R.string.scan_finished, 4);
        await("scan without the ringtone", () -> four.contentEquals(status.getText()));
        // The size row's tap is stored in the preferences, not just shown on the row.
        assertFalse(MusicPreferences.getInstance().isExcludeMusicBySize());

        // Songs under a minute out: only Long is left.
        screen.findViewById(R.id.scan_filter_duration).performClick();
        // The size filter stays off and the ringtone filter stays on. Of One, Two, Tiny and Long,
        // only Long (70 s) remains, giving 1.
        screen.findViewById(R.id.scan_music_start).performClick();
        String one = screen.getString(R.string.scan_finished, 1);
        await("scan of long songs", () -> one.contentEquals(status.getText()));
        assertEquals("Long", MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).get(0).getTitle());
    }
}
