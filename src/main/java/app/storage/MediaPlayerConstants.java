/*
 * Holds the cache and cut directories under the external storage root, along with request codes
 * and intent extra keys shared across the player.
 */
package app.storage;

import android.os.Environment;

public abstract class MediaPlayerConstants {
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayerCache";
    public static final String CUT_DIR = Environment.getExternalStorageDirectory() + "/DCIM/VideoPlayerCut";
    /**
     * A mutable global switch that starts false; the request codes and keys below are also
     * non-final and can be reassigned.
     */
    public static boolean flagEnabled = false;
    public static int REQUEST_CODE_10003 = 10003;
    public static int REQUEST_CODE_10006 = 10006;
    public static int REQUEST_CODE_10008 = 10008;
    public static String EXTRA_HIDE_MEDIA = "intent_key_hide_media";
    public static String EXTRA_HIDE_MEDIAS = "intent_key_hide_medias";
    public static int REQUEST_CODE_10010 = 10010;
    public static int REQUEST_CODE_10009 = 10009;
}
