package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * Permission groups by number. Group 2 is reading the device's videos: READ_MEDIA_VIDEO from
 * Android 13, the storage pair below (the video screens also rename, hide and delete files).
 */
public final class PermissionUtils {
    public static final int GROUP_VIDEO = 2;

    private PermissionUtils() {
    }

    public static String[] getPermissions(int group) {
        if (group == GROUP_VIDEO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the storage permissions no longer cover media reads, so videos
                // need READ_MEDIA_VIDEO.
                return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            }
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // Only group 2 is known; other numbers throw.
        throw new IllegalArgumentException("Unknown permission group " + group);
    }

    public static boolean hasPermissions(Context context, int group) {
        return PermissionRequester.hasPermissions(context, getPermissions(group));
    }
}
