package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.Effect;

import app.db.helper.DatabaseHelper;
import app.db.update.MediaShowUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.SettingsManager;
import util.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video library database: videos a scan found are stored and listed by folder, and the
 * update actions change what the queries give back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File movies;
    private File clips;
    private String sortMode;
    private boolean sortReverse;
    private String folderSortMode;
    private boolean folderSortReverse;
    private int videoSize;

    @Before
    public void setUp() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field field = DatabaseManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.NAME);
        SettingsManager settings = SettingsManager.getInstance();
        sortMode = settings.getVideoSortMode();
        sortReverse = settings.isVideoSortReverse();
        folderSortMode = settings.getFolderSortMode();
        folderSortReverse = settings.isFolderSortReverse();
        videoSize = settings.getVideoSize();
        settings.setVideoSize(0);
        settings.setVideoSortMode("video_name");
        settings.setVideoSortReverse(false);
        settings.setFolderSortMode("video_folder_name");
        settings.setFolderSortReverse(false);
        movies = temp.newFolder("Movies");
        clips = temp.newFolder("Clips");
    }

    @After
    public void tearDown() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setVideoSortMode(sortMode);
        settings.setVideoSortReverse(sortReverse);
        settings.setFolderSortMode(folderSortMode);
        settings.setFolderSortReverse(folderSortReverse);
        settings.setVideoSize(videoSize);
    }

    /**
     * A video file and the item a scan makes of it: media-store id, title, size, duration and
     * size of picture, and the file's modified time.
     */
    public static MediaItem scanned(File folder, String name, int storeId, int durationMs) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setDateModified(file.lastModified());
        item.setMediaStoreId(storeId);
        item.setTitle(name.substring(0, name.lastIndexOf('.')));
        item.setSize(file.length());
        item.setDuration(durationMs);
        item.setWidth(1280);
        item.setHeight(720);
        return item;
    }

    private List<MediaItem> scanThree() throws IOException {
        List<MediaItem> items = new ArrayList<>();
        items.add(scanned(movies, "b.mp4", 31, 60000));
        items.add(scanned(movies, "a.mp4", 32, 90000));
        items.add(scanned(clips, "c.mp4", 33, 5000));
        // The scan hands new videos to insertItems.
        assertTrue(MediaDao.insertItems(items));
        return items;
    }

    private static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            names.add(item.getTitle());
        }
        return names;
    }

    private static MediaSet folder(List<MediaSet> folders, File dir) {
        for (MediaSet set : folders) {
            if (dir.getAbsolutePath().equals(set.getName())) {
                return set;
            }
        }
        throw new AssertionError("no folder " + dir);
    }

    @Test
    public void scannedVideosAreListedByFolder() throws IOException {
        List<MediaItem> items = scanThree();
        for (MediaItem item : items) {
            assertTrue(item.getId() > 0);
        }

        List<MediaSet> folders = MediaDao.getFolders();
        assertEquals(2, folders.size());
        // By folder name: Clips before Movies.
        assertEquals("Clips", folders.get(0).getCoverPath());
        assertEquals("Movies", folders.get(1).getCoverPath());
        assertEquals(2, folder(folders, movies).getVideoCount());
        assertEquals(1, folder(folders, clips).getVideoCount());

        List<MediaItem> inMovies = MediaDao.getSetItems(1, folder(folders, movies), true);
        assertEquals(List.of("a", "b"), names(inMovies));
        assertEquals(90000, inMovies.get(0).getDuration());
        assertEquals(32, inMovies.get(0).getMediaStoreId());
        assertEquals(List.of("a", "b", "c"), names(MediaDao.getSetItems(1, new MediaSet(-1), true)));
        // The table holds videos only.
        assertTrue(MediaDao.getSetItems(0, new MediaSet(-1), false).isEmpty());

        MediaItem stored = MediaDao.getMediaItem(items.get(2).getPath());
        assertNotNull(stored);
        assertEquals("c", stored.getTitle());
        assertEquals(1280, stored.getWidth());
        assertNull(MediaDao.getMediaItem(new File(clips, "none.mp4").getAbsolutePath()));
        assertEquals(2, MediaDao.getFolderItems(movies.getAbsolutePath()).size());

        // A second scan of the same files adds nothing.
        assertFalse(MediaDao.insertItems(items));
        assertEquals(3, MediaDao.getAllItems(true).size());
    }

    @Test
    public void videosBelowTheChosenSizeAreLeftOutOfTheLists() throws IOException {
        List<MediaItem> items = scanThree();
        MediaItem big = scanned(movies, "big.mp4", 34, 60000);
        big.setSize(6L * 1024 * 1024);
        assertTrue(MediaDao.insertItems(Collections.singletonList(big)));

        // Video settings: videos smaller than 5M are hidden.
        SettingsManager.getInstance().setVideoSize(1);
        List<MediaSet> folders = MediaDao.getFolders();
        assertEquals(1, folders.size());
        assertEquals(1, folder(folders, movies).getVideoCount());
        assertEquals(List.of("big"), names(MediaDao.getSetItems(1, folder(folders, movies), true)));
        assertEquals(List.of("big"), names(MediaDao.getSetItems(1, new MediaSet(-1), true)));

        SettingsManager.getInstance().setVideoSize(0);
        assertEquals(items.size() + 1, MediaDao.getSetItems(1, new MediaSet(-1), true).size());
    }

    @Test
    public void removedVideosLeaveTheFolderUntilRestored() throws IOException {
        List<MediaItem> items = scanThree();
        MediaItem b = items.get(0);
        MediaSet moviesSet = folder(MediaDao.getFolders(), movies);

        // Removed from the library only: the row stays, hidden, and can be restored.
        MediaDao.removeItems(Collections.singletonList(b), false);
        assertEquals(List.of("a"), names(MediaDao.getSetItems(1, moviesSet, true)));
        List<MediaItem> removed = MediaDao.getRemovedItems(1);
        assertEquals(List.of("b"), names(removed));
        assertEquals(2, MediaDao.getAllItems(false).size());

        MediaItem restore = removed.get(0);
        restore.setShow(1);
        MediaDao.execute(new MediaShowUpdate(Collections.singletonList(restore)));
        assertEquals(List.of("a", "b"), names(MediaDao.getSetItems(1, moviesSet, true)));
        assertTrue(MediaDao.getRemovedItems(1).isEmpty());

        // A deleted file takes its row with it; an emptied folder is no longer listed.
        MediaDao.removeItems(Collections.singletonList(items.get(2)), true);
        assertEquals(2, MediaDao.getAllItems(true).size());
        assertEquals(1, MediaDao.getFolders().size());
    }

    @Test
    public void subtitleUpdatesShowInTheStoredItem() throws IOException {
        MediaItem a = scanThree().get(1);
        String subtitle = new File(movies, "a.srt").getAbsolutePath();

        assertTrue(MediaDao.updateSubtitlePath(a.getId(), subtitle));
        MediaItem stored = MediaDao.getMediaItem(a.getPath());
        assertEquals(subtitle, stored.getSubtitlePath());
        assertEquals(0, stored.getSubtitleOffset());

        assertTrue(MediaDao.updateSubtitleOffset(a.getId(), -300, 2));
        stored = MediaDao.getMediaItem(a.getPath());
        assertEquals(subtitle, stored.getSubtitlePath());
        assertEquals(-300, stored.getSubtitleOffset());
        assertEquals(2, stored.getSubtitlePosition());

        assertFalse(MediaDao.updateSubtitleOffset(9999, 100, 0));
    }

    @Test
    public void equalizerPresetsAreSavedRenamedAndDeleted() {
        List<Effect> presets = EffectDao.getAllEffects();
        assertEquals(23, presets.size());
        assertEquals("Custom", presets.get(0).getName());
        assertEquals("Flat", EffectDao.getEffect(5).getName());
        assertEquals(500, EffectDao.getEffect(11).getBandLevel(0));

        Effect mine = new Effect();
        mine.setName("Mine");
        mine.setBandLevels(new int[]{100, 200, 300, 400, 500});
        mine.setPresetIndex(1);
        // Saving under a new name stores a new preset and gives the effect its id.
        assertTrue(EffectDao.insertEffect(mine));
        assertEquals(24, mine.getPresetIndex());
        assertEquals(300, EffectDao.getEffect(24).getBandLevel(2));
        Effect again = mine.copy();
        assertFalse(EffectDao.insertEffect(again));

        mine.setName("Rock");
        assertFalse(EffectDao.renameEffect(mine));
        mine.setName("Ours");
        assertTrue(EffectDao.renameEffect(mine));
        assertEquals("Ours", EffectDao.getEffect(24).getName());

        // Deleting it leaves its id to the fallback preset.
        assertTrue(EffectDao.deleteEffect(mine));
        assertEquals("Flat", EffectDao.getEffect(24).getName());
        assertEquals("Custom", EffectDao.getEffectOrDefault(24).getName());
        assertEquals(23, EffectDao.getAllEffects().size());
    }
}
