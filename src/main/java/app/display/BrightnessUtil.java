package app.display;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads and sets the brightness of one activity's window, from 0 (darkest) to 1 (brightest).
 */
public final class BrightnessUtil {

    /** Largest value of the system brightness setting. */
    private static final float SYSTEM_MAX = 255.0f;

    private BrightnessUtil() {
    }

    /**
     * The window's brightness. While the window follows the system setting, the system
     * brightness is returned instead, scaled to 0..1 (e.g. 128 gives about 0.5).
     */
    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system setting (the override value -1).
        if (brightness >= 0) {
            return brightness;
        }
        try {
            int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // System value 128 gives 128 / 255 ≈ 0.502. Clamping guards against values outside
            // 0..255.
            return Math.max(0f, Math.min(1f, system / SYSTEM_MAX));
        } catch (Settings.SettingNotFoundException e) {
            // If the system setting cannot be read, the middle brightness is used.
            return 0.5f;
        }
    }

    /**
     * Overrides the brightness of this window only; the system setting is left unchanged.
     * Values are clamped to 0..1.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Because of the clamp, this can never set -1, so a window cannot be put back to following
        // the system this way.
        params.screenBrightness = Math.max(0f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
