/*
 * Runs a backup, delete and restore round trip through PlaylistBackupManager against a library
 * that LibraryFixture writes and scans. After each backup, load and restore, awaitDatabaseThread
 * is called before anything reads the result. Before the loaded backups are counted, the main
 * looper is also idled. The counts show that one backup holds every playlist, so restoring it
 * brings the deleted playlist back by name with its tracks.
 */
package app.stats;

import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.resetLibrary;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.BackgroundTask;
import data.MusicDataManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Queues a latch task on BackgroundTask and waits up to ten seconds for it. The boolean from
     * await is ignored, so a timeout does not fail here; the later assertions do.
     */
    private static void awaitDatabaseThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void aBackupBringsBackADeletedPlaylistWithItsTracks() throws Exception {
        resetLibrary();
        File music = new File(temp.getRoot(), "Music");
        wav(music, "a.wav", 10, null, null, null);
        wav(music, "b.wav", 10, null, null, null);
        installMedia(temp.getRoot());
        scan();
        MusicDataManager manager = MusicDataManager.getInstance();
        // Both scanned tracks come from MusicSet(-1). Road gets both and set 1 gets the first,
        // giving 2 playlists and 2 + 1 = 3 entries, which the backup counts below check.
        List<Music> tracks = manager.getMusicList(new MusicSet(-1));
        MusicSet playlist = manager.createPlaylist("Road");
        manager.addToPlaylist(tracks, playlist);
        manager.addToPlaylist(tracks.subList(0, 1), new MusicSet(1));

        PlaylistBackupManager.getInstance().backup();
        awaitDatabaseThread();
        // The playlist is deleted only after the backup, so the copy in the backup is the only
        // place Road still exists.
        manager.deleteMusicSet(playlist);
        List<PlaylistStats> backups = new ArrayList<>();
        PlaylistBackupManager.getInstance().loadBackups(backups::addAll);
        awaitDatabaseThread();
        // Lets anything posted to the main thread run, so backups::addAll has filled the list
        // before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, backups.size());
        assertEquals(2, backups.get(0).getPlaylistCount());
        assertEquals(3, backups.get(0).getMusicCount());

        // After the restore, getPlaylists(false) must list exactly one playlist, Road, with its
        // two tracks again.
        PlaylistBackupManager.getInstance().restore(null, backups.get(0));
        awaitDatabaseThread();
        List<MusicSet> playlists = manager.getPlaylists(false);
        assertEquals(1, playlists.size());
        assertEquals("Road", playlists.get(0).getName());
        assertEquals(2, playlists.get(0).getMusicCount());
    }
}
