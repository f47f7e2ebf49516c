package directory;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import executor.BackgroundExecutor;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Builds the music folder tree from a map of folder path to the tracks directly in it. The root
 * shows the deepest folder that holds all the music; each folder lists its subfolders (any
 * folder on the way to a track) and then its track files, both by name.
 */
public final class DirectoryHelper {

    /**
     * Told when the rows of a folder have their summaries.
     */
    public interface DescribeCallback {
        /**
         * @param folder the folder whose rows were described
         * @return whether the callback used the result
         */
        boolean onDescribed(Object folder);
    }

    private static final Comparator<DirectoryItem> BY_NAME = new Comparator<DirectoryItem>() {
        @Override
        public int compare(DirectoryItem a, DirectoryItem b) {
            // String.valueOf turns a null name into "null", so sorting never throws.
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
        }
    };

    private DirectoryHelper() {
    }

    /**
     * The root of the tree, not loaded yet.
     */
    public static FolderInfo createRootFolder(Context context) {
        return new FolderInfo(null, context.getString(R.string.music_directory), null);
    }

    /**
     * Fills the folder's rows from the map, and its own summary.
     */
    public static void loadFolder(FolderInfo folder, Map<String, List<Music>> folders) {
        // Null only for the root when the map has no folders, which leaves the root with no rows.
        String base = basePath(folder, folders);
        List<DirectoryItem> subfolders = new ArrayList<>();
        List<DirectoryItem> files = new ArrayList<>();
        if (base != null) {
            // childFolders returns a set, so each subfolder appears once however many tracks lie
            // under it.
            for (String child : childFolders(base, folders)) {
                subfolders.add(new FolderInfo(folder, FileUtils.getFileName(child), child));
            }
            List<Music> musics = folders.get(base);
            if (musics != null) {
                for (Music music : musics) {
                    files.add(new MusicItem(folder, music));
                }
            }
        }
        Collections.sort(subfolders, BY_NAME);
        Collections.sort(files, BY_NAME);
        List<DirectoryItem> items = new ArrayList<>(subfolders.size() + files.size());
        items.addAll(subfolders);
        items.addAll(files);
        folder.setItems(items);
        folder.setSummary(files.size(), items.size());
    }

    /**
     * On a background thread, gives each subfolder row of the folder its summary (tracks directly
     * in it, rows in it), then calls back with the folder.
     */
    public static void loadFolderAsync(final FolderInfo folder, final Map<String, List<Music>> folders,
                                       final DescribeCallback callback) {
        // Reads the rows loadFolder set, so loadFolder must run first; the callback runs on the
        // background thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DirectoryItem item : folder.getItems()) {
                    if (item.isFolder()) {
                        FolderInfo child = (FolderInfo) item;
                        List<Music> musics = folders.get(child.getPath());
                        int musicCount = musics == null ? 0 : musics.size();
                        // Row count is the tracks directly in the child plus its subfolders, the
                        // same as loadFolder counts.
                        child.setSummary(musicCount, musicCount + childFolders(child.getPath(), folders).size());
                    }
                }
                callback.onDescribed(folder);
            }
        });
    }

    /**
     * The folder's path, or for the root the deepest folder holding every folder of the map;
     * null when the map is empty.
     */
    private static String basePath(FolderInfo folder, Map<String, List<Music>> folders) {
        // Only the folder with neither path nor parent is the root; any other folder returns its
        // own path.
        if (folder.getPath() != null || folder.getParent() != null) {
            return folder.getPath();
        }
        String common = null;
        for (String path : folders.keySet()) {
            if (path == null) {
                continue;
            }
            // With a single folder in the map, the root is that folder.
            common = common == null ? path : commonFolder(common, path);
        }
        return common;
    }

    private static String commonFolder(String a, String b) {
        String folder = a;
        // Moves a up with getParentPath until b is that folder or lies under it; the separator
        // check keeps "/m/a" from counting as the parent of "/m/ab".
        while (folder != null && !(b.equals(folder) || b.startsWith(folder.endsWith(File.separator) ? folder : folder + File.separator))) {
            folder = FileUtils.getParentPath(folder);
        }
        // Folders with no common parent meet at the file-system root.
        return folder == null ? File.separator : folder;
    }

    /**
     * The folders one level under base on the way to a folder of the map.
     */
    private static TreeSet<String> childFolders(String base, Map<String, List<Music>> folders) {
        // The trailing separator keeps "/m/a" from matching "/m/ab".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        TreeSet<String> children = new TreeSet<>();
        for (String path : folders.keySet()) {
            if (path != null && path.startsWith(prefix) && path.length() > prefix.length()) {
                // Keeps only the first level under base: base "/m" and path "/m/a/b" give "/m/a",
                // so a folder that holds no tracks itself still appears.
                int end = path.indexOf(File.separatorChar, prefix.length());
                children.add(end < 0 ? path : path.substring(0, end));
            }
        }
        return children;
    }
}
