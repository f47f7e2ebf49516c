package app.gift.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the gift wall's install check, which is not part of this build. It asks the
 * package manager whether the gift's app is installed; nothing else of the gift wall runs.
 */
public final class GiftStateUtils {

    private GiftStateUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
