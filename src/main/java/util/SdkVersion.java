package util;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public final class SdkVersion {
    private SdkVersion() {
    }

    public static boolean isAtLeast(int level) {
        // Compares with the running device: isAtLeast(26) is true on Android 8.0 and later.
        return Build.VERSION.SDK_INT >= level;
    }

    /** Android 6.0 (23) or later. */
    public static boolean isAtLeastM() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    /** Android 7.0 (24) or later. */
    public static boolean isAtLeastNougat() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    /** Android 8.0 (26) or later. */
    public static boolean isAtLeastO() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    /** Android 10 (29) or later. */
    public static boolean isAtLeastQ() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    /** Android 12 (31) or later. */
    public static boolean isAtLeastS() {
        return isAtLeast(Build.VERSION_CODES.S);
    }

    /**
     * Android 10 or later, where shared media files are reached through MediaStore rather than by
     * path.
     */
    public static boolean hasScopedStorage() {
        // Same check as isAtLeastQ.
        return isAtLeastQ();
    }

    /** Before Android 7.0. */
    public static boolean isLegacy() {
        // True on API 23 and lower.
        return !isAtLeastNougat();
    }

    /**
     * Android 13 (33) or later, where the system media controls take their extra buttons from the
     * session's custom actions.
     */
    public static boolean supportsCustomActions() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * Android 7.0 or later, where the notification can carry the desk lyric unlock action.
     */
    public static boolean supportsNotificationUnlock() {
        // Same check as isAtLeastNougat.
        return isAtLeastNougat();
    }
}
