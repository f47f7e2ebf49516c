/*
 * Static helpers that add or clear system UI visibility bits on a view or an activity's decor
 * view, keeping any other bits already set; setFullScreen toggles only the layout-hide-navigation
 * flag.
 */
package app.storage;

import android.app.Activity;
import android.view.View;

public abstract class SystemUiHelper {

    public static void addDecorFlags(Activity activity, int flags) {
        addViewFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addViewFlags(View view, int flags) {
        // OR-ing with the current bits keeps existing flags: adding 0x2 to 0x5 gives 0x7.
        view.setSystemUiVisibility(flags | view.getSystemUiVisibility());
    }

    public static void removeDecorFlags(Activity activity, int flags) {
        removeViewFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void removeViewFlags(View view, int flags) {
        // Masking with ~flags clears only the given bits: removing 0x4 from 0x7 leaves 0x3.
        view.setSystemUiVisibility(~flags & view.getSystemUiVisibility());
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            addDecorFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            removeDecorFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

}
