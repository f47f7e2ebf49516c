package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen and window metrics, orientation and system bar queries, and the layout of a video
 * TextureView for the player's display modes.
 *
 * <p>Display modes for {@link #applyTransform}: 0 fits the whole video in the window, 1 fills the
 * window and crops the overflow, 2 stretches the video to the window, 3 shows it at its own pixel
 * size, and 4 to 7 fit the frame to a forced 16:9, 4:3, 18:9 or 21:9 aspect ratio.
 */
public final class ScreenUtil {

    public static final int MODE_FIT = 0;
    public static final int MODE_FILL = 1;
    public static final int MODE_STRETCH = 2;
    public static final int MODE_ORIGINAL = 3;
    /**
     * Indexed by mode - 4, so the order must match modes 4 to 7; e.g. mode 5 gives 4/3.
     */
    private static final float[] FORCED_RATIOS = new float[]{16f / 9f, 4f / 3f, 18f / 9f, 21f / 9f};

    /** Video size last reported per player activity, as {width, height}. */
    private static final Map<Activity, int[]> VIDEO_SIZES = new WeakHashMap<>();

    /** Shorter side of the real display, in pixels; 0 until measured. */
    private static int baseWidth;

    private ScreenUtil() {
    }

    /**
     * Measures the real display once, or again when refresh is set, for {@link #getBaseWidth}.
     */
    public static void init(Context context, boolean refresh) {
        // Pass refresh when the display may have changed, e.g. after a configuration change.
        if (baseWidth > 0 && !refresh) {
            return;
        }
        Point size = getRealSize(context);
        // The shorter side does not depend on the orientation at measuring time.
        baseWidth = Math.min(size.x, size.y);
    }

    /**
     * Shorter side of the real display in pixels, the same in both orientations; e.g. 1080 on a
     * 1080x2400 phone.
     */
    public static int getBaseWidth(Context context) {
        init(context, false);
        return baseWidth;
    }

    /** Width of the app's display area in pixels, for the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the app's display area in pixels, for the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width of the app's display area in dp. */
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.75 is 392.7 dp, returned as 392.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /** Height of the app's display area in dp. */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }

    /**
     * Width of the window the context shows in, in pixels; in multi-window mode this is the
     * app's part of the screen.
     */
    public static int getWindowWidth(Context context) {
        return getWindowBounds(context).width();
    }

    /** Height of the window the context shows in, in pixels. */
    public static int getWindowHeight(Context context) {
        return getWindowBounds(context).height();
    }

    /** Status bar height in pixels, from the system dimension; 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such resource.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the device shows an on-screen navigation bar, i.e. the real display is larger
     * than the area given to apps, or the system declares one.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // The system's own flag wins; the size comparison below is only a fallback.
        if (id > 0 && resources.getBoolean(id)) {
            return true;
        }
        Point real = getRealSize(context);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // A bar takes space from the app area, leaving it smaller than the real display.
        return real.x > metrics.widthPixels || real.y > metrics.heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return isPortrait(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Configuration configuration) {
        // Any orientation other than landscape, including undefined or square, counts as portrait.
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True on a large screen: the shorter side is at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Keeps the screen on while the activity is shown, or lets it turn off again. */
    public static void setScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Requests an orientation for the activity, as an ActivityInfo.SCREEN_ORIENTATION_* value;
     * e.g. 0 is SCREEN_ORIENTATION_LANDSCAPE.
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /** Mirrors the video left to right, or back. */
    public static void setMirror(TextureView textureView, boolean mirrored) {
        if (textureView != null) {
            // The mirror turns around the pivot, the view's centre by default, so the picture
            // stays in place.
            textureView.setScaleX(mirrored ? -1.0f : 1.0f);
        }
    }

    /**
     * Records the video's size for the activity and lays the view out to fit it; a later
     * {@link #applyTransform} uses the recorded size.
     */
    public static void applyVideoSize(Activity activity, TextureView textureView, int videoWidth, int videoHeight) {
        // Non-positive sizes keep the size recorded before.
        if (videoWidth > 0 && videoHeight > 0) {
            VIDEO_SIZES.put(activity, new int[]{videoWidth, videoHeight});
        }
        // Resets to fit at scale 1 but keeps the current mirroring, read from the sign of scaleX.
        applyTransform(activity, textureView, null, MODE_FIT, 1.0f, textureView != null && textureView.getScaleX() < 0);
    }

    /**
     * Sizes and centres the view for the display mode (see the class comment), zoomed by scale
     * and mirrored when flipped. The cover view, when given, gets the same size so it lies
     * exactly over the picture. Without a recorded video size the video is taken to fill the
     * window.
     */
    public static void applyTransform(Activity activity, TextureView textureView, View cover, int mode, float scale, boolean flipped) {
        if (textureView == null) {
            return;
        }
        Rect window = getWindowBounds(activity);
        float containerWidth = window.width();
        float containerHeight = window.height();
        int[] size = VIDEO_SIZES.get(activity);
        // With no recorded size the video takes the window's shape, so fit and fill both fill the
        // window.
        float videoWidth = size != null ? size[0] : containerWidth;
        float videoHeight = size != null ? size[1] : containerHeight;
        float width;
        float height;
        if (mode == MODE_STRETCH) {
            width = containerWidth;
            height = containerHeight;
        } else if (mode == MODE_ORIGINAL) {
            width = videoWidth;
            height = videoHeight;
        } else {
            // A 1920x1080 video in a 1080x2400 window: ratio 1.78 exceeds 0.45, so fit gives
            // 1080x608 and fill gives 4267x2400, cropped by the parent.
            float ratio = videoWidth / videoHeight;
            // Modes 0 and 1 give a negative index and modes above 7 one past the end; both keep
            // the video's ratio and, other than fill, lay out as fit.
            int forced = mode - 4;
            if (forced >= 0 && forced < FORCED_RATIOS.length) {
                ratio = FORCED_RATIOS[forced];
            }
            boolean widthBound = ratio > containerWidth / containerHeight;
            // Fit keeps the whole frame inside the window; fill covers the window and crops.
            if (mode == MODE_FILL) {
                widthBound = !widthBound;
            }
            if (widthBound) {
                width = containerWidth;
                height = containerWidth / ratio;
            } else {
                height = containerHeight;
                width = containerHeight * ratio;
            }
        }
        // Zoom is applied after the mode and rounded once; e.g. 1080 at scale 1.5 is 1620.
        int finalWidth = Math.round(width * scale);
        int finalHeight = Math.round(height * scale);
        setCenteredSize(textureView, finalWidth, finalHeight);
        setCenteredSize(cover, finalWidth, finalHeight);
        // ScaleX carries only the mirror and zoom goes into the size, so both scales are reset
        // here.
        textureView.setScaleX(flipped ? -1.0f : 1.0f);
        textureView.setScaleY(1.0f);
    }

    /** Lets the view fill its parent again without zoom or mirroring. */
    public static void clearTransform(Activity activity, TextureView textureView) {
        if (textureView == null) {
            return;
        }
        // The recorded video size stays, so a later applyTransform uses it again.
        setCenteredSize(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setScaleX(1.0f);
        textureView.setScaleY(1.0f);
    }

    private static void setCenteredSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params gets FrameLayout ones so the centre gravity below can apply.
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        // In other parents the view is only resized, not centred.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        // Setting the params again requests the new layout.
        view.setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    private static Rect getWindowBounds(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            // Without a window manager, falls back to the app's display area, which leaves out
            // system bars.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the bounds include the system bars; older getSize leaves out system
            // decorations, so results differ across versions.
            return manager.getCurrentWindowMetrics().getBounds();
        }
        Point size = new Point();
        manager.getDefaultDisplay().getSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    @SuppressWarnings("deprecation")
    private static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
            return size;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Maximum metrics and getRealSize both cover the whole display, bars included.
            Rect bounds = manager.getMaximumWindowMetrics().getBounds();
            size.set(bounds.width(), bounds.height());
        } else {
            Display display = manager.getDefaultDisplay();
            display.getRealSize(size);
        }
        return size;
    }
}
