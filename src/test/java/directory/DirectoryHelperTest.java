/*
 * Builds a folder tree from a map of folder paths to their tracks and checks it both loaded
 * directly and loaded on a background thread. The root starts at the folder that holds all the
 * music, and its items list subfolders before files, each sorted by name. Folders load lazily: a
 * child stays unloaded until loadFolder or loadFolderAsync reaches it.
 */
package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DirectoryHelperTest {

    /**
     * Only the id and path are set, because the tree is built from paths alone.
     */
    private static Music music(int id, String path) {
        Music music = new Music(id);
        music.setPath(path);
        return music;
    }

    private static List<String> names(List<DirectoryItem> items) {
        List<String> names = new ArrayList<>();
        for (DirectoryItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void theTreeStartsAtTheFolderHoldingAllMusicAndListsFoldersBeforeFiles() throws Exception {
        // Rock has no tracks of its own, only Rock/Live does, so it should appear as an
        // intermediate folder.
        Map<String, List<Music>> folders = new HashMap<>();
        folders.put("/sd/Music", List.of(music(1, "/sd/Music/z.mp3")));
        folders.put("/sd/Music/Jazz", List.of(music(2, "/sd/Music/Jazz/b.mp3"), music(3, "/sd/Music/Jazz/a.mp3")));
        folders.put("/sd/Music/Rock/Live", List.of(music(4, "/sd/Music/Rock/Live/c.mp3")));

        FolderInfo root = DirectoryHelper.createRootFolder(RuntimeEnvironment.getApplication());
        DirectoryHelper.loadFolder(root, folders);
        // Rock is listed although only Rock/Live holds music, and both folders come before the
        // file z.mp3.
        assertEquals(List.of("Jazz", "Rock", "z.mp3"), names(root.getItems()));

        FolderInfo jazz = (FolderInfo) root.getItems().get(0);
        DirectoryHelper.loadFolder(jazz, folders);
        // b.mp3 comes first in the map, so this order comes from sorting by name.
        assertEquals(List.of("a.mp3", "b.mp3"), names(jazz.getItems()));
        assertEquals(2, jazz.getSiblingMusics(null).size());
        assertEquals(root, jazz.getParent());

        FolderInfo rock = (FolderInfo) root.getItems().get(1);
        assertFalse(rock.isLoaded());
        CountDownLatch described = new CountDownLatch(1);
        // The callback counts down the latch and returns true; the final results are then posted
        // to the main thread.
        DirectoryHelper.loadFolderAsync(root, folders, folder -> {
            described.countDown();
            return true;
        });
        assertTrue(described.await(10, TimeUnit.SECONDS));
        // The latch only shows that the callback ran, so the main looper is idled to apply what
        // the load posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rock.isLoaded());
        assertEquals(0, rock.getMusicCount());
        // Rock holds 0 tracks directly and 1 item, the Live folder.
        assertEquals(1, rock.getItemCount());
        assertEquals(2, jazz.getMusicCount());
    }
}
