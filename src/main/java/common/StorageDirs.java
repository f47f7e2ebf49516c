package common;

import android.os.Environment;

/**
 * Folders the video player keeps on shared storage.
 */
public final class StorageDirs {
    /** The player's own folder on shared storage; downloads such as subtitles go below it. */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPlayer";

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private StorageDirs() {
    }
}
