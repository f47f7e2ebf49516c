package utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window setup for full-screen players.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * Lets the window extend into a display cutout (notch) along the short edges, so a
     * full-screen picture is not framed by a black band. Has no effect before Android 9.
     */
    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
