package util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import storage.StoragePaths;

/**
 * Path and file helpers: names, extensions and parent folders taken from path strings, file
 * creation and deletion, and the storage roots a path lies on.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Creates the file and any missing parent folders. With recreate set an existing file is
     * deleted first, so the file starts empty.
     *
     * @return true if the file exists afterwards
     */
    public static boolean createFile(String path, boolean recreate) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            if (!recreate) {
                return true;
            }
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is not checked. If the folders could not be made, createNewFile throws
            // and false is returned.
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when the file appeared after the check above. The
            // exists() call still counts that as success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return true if nothing is left at the path
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a folder that cannot be read. Its children then stay, and the
        // folder's own delete fails.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. A child that remains keeps the folder non-empty, so
                // the final delete reports false.
                delete(child);
            }
        }
        // A file removed by someone else in the meantime still counts as deleted.
        return file.delete() || !file.exists();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The last segment of the path, extension included ("/a/b/song.mp3" gives "song.mp3").
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        // A trailing separator belongs to a folder path; the name is the segment before it.
        while (end > 1 && path.charAt(end - 1) == File.separatorChar) {
            end--;
        }
        return path.substring(path.lastIndexOf(File.separatorChar, end - 1) + 1, end);
    }

    /**
     * The file name without its extension ("/a/b/song.mp3" gives "song"). A leading dot, as in
     * ".hide_video", is not taken for an extension.
     */
    public static String getTitleFromPath(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole. "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, with or without its dot ("song.MP3" gives ".MP3" or
     * "MP3"); an empty string if the name has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    /**
     * The path of the folder holding the file ("/a/b/song.mp3" gives "/a/b"), or null if the path
     * has no parent.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        // File drops a trailing separator first, so "/a/b/" gives "/a". A bare name such as
        // "song.mp3" has no parent and gives null.
        return new File(path).getParent();
    }

    /**
     * The name of the folder holding the file ("/a/b/song.mp3" gives "b").
     */
    public static String getParentName(String path) {
        return getFileName(getParentPath(path));
    }

    /**
     * Whether the path lies outside the primary shared storage, for example on an SD card.
     */
    public static boolean isOnExternalStorage(String path) {
        return !TextUtils.isEmpty(path) && !StoragePaths.isInPrimaryStorage(path);
    }

    /**
     * The folder of the file relative to the primary shared storage, ending in a separator, as
     * MediaStore's RELATIVE_PATH wants it ("/storage/emulated/0/Documents/x/a.txt" gives
     * "Documents/x/"). A path outside the primary storage is returned unchanged.
     */
    public static String getRelativePath(String path) {
        if (path == null) {
            return null;
        }
        // The trailing separator keeps "/storage/emulated/01" from matching the root
        // "/storage/emulated/0".
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (!path.startsWith(root)) {
            return path;
        }
        String relative = path.substring(root.length());
        // A file right in the root gives an empty string.
        return relative.substring(0, relative.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * The root paths of the mounted shared storage volumes, primary first. Each root is found by
     * cutting the app's external files folder on that volume at its "/Android/" part.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            // An entry is null while its volume is not mounted.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // The cut keeps what comes before "/Android/".
            // "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0"; index > 0
            // skips a path that starts there.
            int index = path.indexOf(File.separator + "Android" + File.separator);
            if (index > 0) {
                String root = path.substring(0, index);
                // Two entries on the same volume would give the same root, so each root is listed
                // once.
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }
}
