package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import util.ToastUtil;

/**
 * The overlay ("display over other apps") permission. requestPermission shows the tip and opens
 * the system screen for it under a request code; when the activity is back, it calls
 * checkPermissionResult with the same code to learn whether the permission was given.
 */
public final class FloatWindowPermission {
    /** Request codes sent to the settings screen and not yet checked (main thread only). */
    private static final Set<Integer> PENDING = new HashSet<>();

    private FloatWindowPermission() {
    }

    public static boolean hasPermission(Context context) {
        // Settings.canDrawOverlays exists from Android 6 (M); below it the permission counts as
        // held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * The intent of the overlay settings screen for this app.
     */
    public static Intent createSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    public static void requestPermission(Activity activity, String tip, int requestCode) {
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.show(activity, tip);
        }
        // The code is added before starting, so a result coming back under it finds the request
        // open. It is removed only when neither screen could be opened.
        PENDING.add(requestCode);
        try {
            activity.startActivityForResult(createSettingsIntent(activity), requestCode);
        } catch (ActivityNotFoundException e) {
            // Some systems have no overlay screen of their own; the app's details page lists it.
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
            } catch (ActivityNotFoundException e2) {
                PENDING.remove(requestCode);
            }
        }
    }

    /**
     * Reports once per request: only when a request under this code is open, which it closes.
     */
    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        // remove returns false for a code never asked or already checked, so each request reports
        // at most once.
        if (PENDING.remove(requestCode)) {
            callback.onResult(hasPermission(activity));
        }
    }
}
