package naming;

import java.io.File;

/**
 * Moves a path from one folder to another by name.
 */
public final class NameReplacer {

    private NameReplacer() {
    }

    /**
     * The path with its leading folder oldFolder replaced by newFolder
     * ("/a/Old/b.mp4", "/a/Old", "/a/New" gives "/a/New/b.mp4"); a path outside oldFolder is
     * returned unchanged.
     */
    public static String replace(String path, String oldFolder, String newFolder) {
        if (path == null || oldFolder == null || newFolder == null) {
            return path;
        }
        // Adding the separator stops "/a/Old" from matching "/a/Older/b.mp4".
        String prefix = oldFolder.endsWith(File.separator) ? oldFolder : oldFolder + File.separator;
        // The folder itself, a path equal to oldFolder, has no trailing separator and is returned
        // unchanged.
        if (!path.startsWith(prefix)) {
            return path;
        }
        String newPrefix = newFolder.endsWith(File.separator) ? newFolder : newFolder + File.separator;
        return newPrefix + path.substring(prefix.length());
    }
}
