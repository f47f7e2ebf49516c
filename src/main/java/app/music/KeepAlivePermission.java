package app.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Exemption from battery optimisation, which keeps playback alive in the background.
 */
public class KeepAlivePermission {

    /**
     * True when the app is exempt, and always below API 23, which has no battery optimisation.
     */
    public static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the system to exempt the app, with the result coming back under requestCode; false
     * when the request could not be started.
     */
    @SuppressLint("BatteryLife")
    public static boolean request(Activity activity, int requestCode) {
        // Below API 23 there is nothing to ask, so this returns false even though isGranted
        // reports true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            // Any failure to start the settings screen, such as no activity to handle it, returns
            // false instead of throwing.
            return false;
        }
    }
}
