package manager;

import android.media.MediaScannerConnection;

import util.AppHolder;

/**
 * Tells the system media store that media files were added, removed or renamed on disk, so it
 * drops paths that are gone and indexes new ones. Each call scans the given paths; a scanned path
 * whose file no longer exists is removed from the media store.
 */
public class MediaEventBus {

    private static MediaEventBus instance;

    public static MediaEventBus getInstance() {
        if (instance == null) {
            synchronized (MediaEventBus.class) {
                if (instance == null) {
                    instance = new MediaEventBus();
                }
            }
        }
        return instance;
    }

    private MediaEventBus() {
    }

    public void notifyAdded(String path) {
        scan(path);
    }

    public void notifyRemoved(String path) {
        scan(path);
    }

    /**
     * Both paths are scanned: the old one so the store drops it, the new one so it gets indexed.
     */
    public void notifyRenamed(String oldPath, String newPath) {
        scan(oldPath, newPath);
    }

    /**
     * scanFile returns at once and scans in the background. With no MIME types and no callback,
     * the scanner works out the types itself and nothing is told when it finishes.
     */
    private void scan(String... paths) {
        MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(), paths, null, null);
    }
}
