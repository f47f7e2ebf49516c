package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar styling, and the status bar spacer views that layouts put at the top
 * of screens drawn behind a transparent status bar.
 */
@SuppressWarnings("deprecation")
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Gives the spacer view the height of the status bar, so the content below it starts under
     * the bar. A null view is ignored.
     */
    public static void applyStatusBarHeight(View spacer) {
        if (spacer == null) {
            return;
        }
        // 0 when the system has no status bar, which collapses the spacer.
        int height = ScreenUtil.getStatusBarHeight(spacer.getContext());
        ViewGroup.LayoutParams params = spacer.getLayoutParams();
        if (params == null) {
            // Without params, the spacer fills its parent's width.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        spacer.setLayoutParams(params);
    }

    /**
     * Styles the status bar. When transparent is set the window draws behind a transparent
     * status bar; light asks for dark status bar icons, for light backgrounds.
     */
    public static void setStatusBarStyle(Activity activity, boolean light, boolean transparent) {
        Window window = activity.getWindow();
        // When not transparent, the window's flags are left as they were.
        if (transparent) {
            // The translucent flag makes the system draw its own scrim and ignore the status bar
            // colour, so it is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 is fully transparent.
            window.setStatusBarColor(0);
            // Content is laid out under the status bar; a spacer sized by applyStatusBarHeight
            // keeps it clear.
            setFlags(window.getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        }
        setLightStatusBar(activity, light);
    }

    /** Dark status bar icons when light is set (for a light background), light icons otherwise. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag only has an effect from Android 6.0.
        setFlags(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    /**
     * Colours both system bars and picks their icon shade: a light bar gets dark icons. The
     * navigation bar's icon shade can only be set from Android 8.0.
     */
    public static void setLightBars(Activity activity, boolean lightStatusBar, int statusBarColor, boolean lightNavigationBar, int navigationBarColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        setFlags(decor, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFlags(decor, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBar);
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. The system clears this when
     * the user reveals the bars, so callers apply it again when the window regains focus.
     */
    public static void setFullScreen(Activity activity) {
        // The LAYOUT_ flags keep the content from jumping when the bars come and go.
        setFlags(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }

    private static void setFlags(View decor, int flags, boolean on) {
        // Reads first so only the given flags change and the rest are kept.
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
    }
}
