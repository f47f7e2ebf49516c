/*
 * Small wrap-content overlay with an icon, a text and a seek bar that shows and sets the screen
 * brightness. adjustBrightness shows the overlay, adds a signed delta to the seek bar's fraction,
 * clamps it to 0 to 1, writes it to the window's screenBrightness and to SettingsManager, then
 * updates the text and icon. Each time the view is attached, the seek bar is synced to the
 * window's current brightness. The static helpers read and write window brightness, and reading
 * falls back to the system setting while the window follows the system.
 */
package app.video.overlay;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import util.DrawableUtils;
import settings.SettingsManager;

import math.MathUtil;

import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.Logger;

public class BrightnessOverlay extends BaseOverlay {

    private TextView tipText;
    private ImageView iconView;
    private SeekBar seekBar;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * 获取当前屏幕亮度
     * @return 亮度值（0~1）
     */
    public static float getScreenBrightness(Activity activity) {
        // Stays -1 if the window or its attributes are missing; a window screenBrightness of -1
        // also means it follows the system.
        float brightness = -1;
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                brightness = params.screenBrightness; // 当前亮度
            }
        }
        // 如果亮度是 -1（跟随系统），则从系统设置读取
        if (brightness == -1) {
            try {
                int systemBrightness = Settings.System.getInt(
                        activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        1
                );
                // The system value is on a 0 to 255 scale, with 1 as the default if the setting is
                // missing; for example 128 gives about 0.502.
                brightness = systemBrightness / 255f;
            } catch (Exception e) {
                if (Logger.enabled) {
                    e.printStackTrace();
                }
            }
        }
        // If the value is still -1 because the read failed, 0 is returned.
        return brightness == -1 ? 0 : brightness;
    }

    /**
     * 设置屏幕亮度
     * @param activity 当前 Activity
     * @param brightness 亮度值（0~1）
     */
    public static void setScreenBrightness(Activity activity, float brightness) {

        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.screenBrightness = brightness;
                window.setAttributes(params);

                // The brightness is also stored in the settings, besides the window.
                SettingsManager.getInstance().setBrightness(brightness);
            }
        }
    }

    @Override
    protected void addToContainer() {
        super.addToContainer();
        // Runs on every attach, so each new show starts from the real brightness; for example 0.5
        // with a max of 100 sets progress 50.
        seekBar.setProgress((int) (getCurrentBrightness() * seekBar.getMax()));
    }

    @Override
    public void show() {
        super.show();

    }



    @Override
    protected View createView() {

        // Inflated with no parent; addToContainer later supplies its layout params.
        View view = activity.getLayoutInflater().inflate(R.layout.video_player_brightness_tip, null);

        iconView = view.findViewById(R.id.video_play_tip_image);
        tipText = view.findViewById(R.id.video_play_tip_text);
        seekBar = view.findViewById(R.id.video_play_tip_progress);
        seekBar.setProgressDrawable(createSeekBarDrawable());

        return view;
    }

    public void hide() {
        super.hide();
    }

    @Override
    protected int getOverlayWidth() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getOverlayHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, final View view) {
        return false;
    }

    protected int getBrightnessIcon(float percent) {
        // Values below one half use the low icon; 0.5 and above use the high one.
        if (percent < 0.5) {
            return R.drawable.video_ic_player_brightness_low;
        }
        return R.drawable.video_ic_player_brightness_high;
    }

    protected float getCurrentBrightness() {
        float current = -1;
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // Scaled to 0 to 255, so the -1 that means follow the system becomes -255, which
                // the next check detects.
                current = attributes.screenBrightness * 255;
            }
        }
        if (current == -255) {
            try {
                // The system setting is already on the 0 to 255 scale, so no scaling is done here.
                current = (Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1));
            } catch (Exception e) {
                if (Logger.enabled) {
                    e.printStackTrace();
                }
            }
        }
        return current == -1 ? 0 : (current / 255f);
    }

    protected Drawable createSeekBarDrawable() {
        int radius = DensityUtil.dp2px(activity, 5);
        // The track is half-transparent white and the progress uses the current theme color, read
        // when the view is created.
        return DrawableUtils.createProgressDrawable(0x80ffffff, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), radius);
    }

    /**
     * Writes the clamped absolute value currentBrightness, not the delta.
     */
    protected void applyBrightness(float percent, float currentBrightness) {

        android.view.Window window = activity.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams params =
                    window.getAttributes();
            if (params != null) {
                params.screenBrightness = currentBrightness;
                window.setAttributes(params);

                // 存储亮度到设置里（而不是 percent）
                SettingsManager.getInstance().setBrightness(currentBrightness);
            }
        }
    }

    /**
     * 如果亮度值有效，则应用到 Activity 屏幕亮度
     */
    public void applyBrightnessIfValid(android.app.Activity activity, float brightness) {
        // -1 means no value to apply, and the window is left unchanged.
        if (brightness == -1) {
            return;
        }
        setScreenBrightness(activity, brightness);
    }

    public void adjustBrightness(float percent) {
        // show must run first: on the first call it creates the seek bar and syncs its progress.
        show();

        // For example progress 40 of 100 with a delta of 0.25 gives 0.65, and a delta of -0.3 from
        // 0.2 clamps to 0.
        float currentBrightness = (float) seekBar.getProgress() / seekBar.getMax() + percent;
        currentBrightness = MathUtil.clamp(currentBrightness, 0, 1);


        // The cast to int truncates, so 0.657 with a max of 100 becomes 65.
        seekBar.setProgress((int) (seekBar.getMax() * currentBrightness));
        // Truncated percent; 0 shows the off text instead of 0%.
        int tip = (int) (currentBrightness * 100);
        String tipString = tip == 0
                ? activity.getString(R.string.video_cl_brightness) + ":" + activity.getString(R.string.video_off)
                : activity.getString(R.string.video_cl_brightness) + ":" + tip + "%";

        // 应用到屏幕亮度
        applyBrightness(percent, currentBrightness);

        tipText.setText(tipString);
        int res = getBrightnessIcon(currentBrightness);
        // A zero resource id from an override hides the icon.
        if (res != 0) {
            iconView.setImageResource(res);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }
}
