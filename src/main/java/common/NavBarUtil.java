package common;

import android.app.Activity;
import android.content.res.Resources;

import util.ScreenUtil;

/**
 * Height of the on-screen navigation bar.
 */
public final class NavBarUtil {

    private NavBarUtil() {
    }

    /**
     * The navigation bar height in pixels for the activity's current orientation, or 0 when the
     * device shows no navigation bar.
     */
    public static int getNavBarHeight(Activity activity) {
        if (!ScreenUtil.hasNavigationBar(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        // Landscape has its own platform dimension for the bar height.
        String name = ScreenUtil.isLandscape(activity) ? "navigation_bar_height_landscape" : "navigation_bar_height";
        // The platform dimension is looked up by name. An id of 0, meaning no such resource, gives
        // a height of 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
