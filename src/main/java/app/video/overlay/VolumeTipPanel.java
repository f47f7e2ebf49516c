/*
 * Short-lived tip that shows the volume as it changes, on a 0 to 30 scale. Steps 0 to 15 are the
 * regular volume kept in FloatingConfig, and steps 16 to 30 are boost applied through
 * VolumeController. adjustVolume turns the stored volume and boost into one position on that
 * scale, moves it by one, clamps it and passes it to showVolume. showVolume updates the label,
 * bar, icon and bar drawable, writes the volume and boost back, and schedules the tip to hide
 * after 700 ms. Each adjustment first cancels the pending hide, so the tip stays up while the user
 * keeps pressing.
 */
package app.video.overlay;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.equalizer.VolumeController;
import util.DrawableUtils;
import math.MathUtil;
import app.playback.FloatingConfig;
import skin.Theme;
import skin.ThemeManager;
import util.DensityUtil;

public class VolumeTipPanel extends BaseOverlay {
    private ImageView volumeIcon;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    /**
     * A single instance is reused so removeCallbacks can cancel the earlier posting.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VolumeTipPanel(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }


    @Override
    protected void addToContainer() {
        super.addToContainer();
        // One max of 15 serves both ranges: at 15 or below the bar shows the volume itself, above
        // 15 it shows only the part beyond 15.
        volumeSeekBar.setMax(15);
        volumeSeekBar.setProgress(FloatingConfig.getInstance().getVolume());
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_player_volume_tip, null);
        volumeIcon = contentView.findViewById(R.id.video_play_tip_image);
        volumeText = contentView.findViewById(R.id.video_play_tip_text);
        volumeSeekBar = contentView.findViewById(R.id.video_play_tip_progress);
        volumeSeekBar.setProgressDrawable(createVolumeDrawable());
        contentView.setBackgroundColor(Color.RED);
        return contentView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected int getOverlayHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getOverlayWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        return false;
    }

    private void updateVolumeIcon(int volume) {
        // A return of 0 hides the icon instead of setting an image; the getVolumeIconRes shown
        // here never returns 0.
        int iconRes = getVolumeIconRes(volume, volume > 15);
        if (iconRes != 0) {
            volumeIcon.setImageResource(iconRes);
        } else {
            volumeIcon.setVisibility(View.GONE);
        }
    }

    protected int getVolumeIconRes(float v, boolean escape) {
        if (escape) {
            return R.drawable.video_ic_player_volume_dialog_3;
        } else if (v > 0) {
            return R.drawable.video_ic_player_volume_dialog_2;
        } else {
            return R.drawable.video_ic_player_volume_dialog_1;
        }
    }

    /**
     * In the boost range the bar uses the theme color and the boost text color in place of
     * translucent white and the theme color, so the part beyond 15 is drawn differently.
     */
    private void updateProgressDrawable(boolean escape) {
        int radius = DensityUtil.dp2px(activity, 5f);
        Drawable backgroundDrawable = DrawableUtils.createProgressDrawable(0x80ffffff,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), radius);
        Drawable progressDrawable = DrawableUtils.createProgressDrawable(ThemeManager.getInstance().getCurrentTheme().getThemeColor(),
                0xffff5b39, radius);
        volumeSeekBar.setProgressDrawable(escape ? progressDrawable : backgroundDrawable);
    }

    /**
     * Same drawable as the non-boost case of updateProgressDrawable, used when the view is first
     * created.
     */
    protected Drawable createVolumeDrawable() {
        int radius = DensityUtil.dp2px(activity, 5f);
        Drawable backgroundDrawable = DrawableUtils.createProgressDrawable(0x80ffffff,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), radius);
        return backgroundDrawable;
    }


    public void adjustVolume(boolean isUp) {
        this.show();
        if (hideRunnable != null) {
            volumeSeekBar.removeCallbacks(hideRunnable);
        }
        int configVolumeMax = 15;
        int configVolumeCurrent = FloatingConfig.getInstance().getVolume();
        float exhibitor = VolumeController.getInstance().getBoostLevel();
        // at full system volume the boost level extends the range above 15
        if (configVolumeCurrent == configVolumeMax) {
            configVolumeCurrent += configVolumeMax * exhibitor;
        }
        if (isUp) {
            configVolumeCurrent += 1;
        } else {
            configVolumeCurrent -= 1;
        }
        // Keeps the result between 0 and 30 whatever the stored volume and boost.
        showVolume(MathUtil.clamp(configVolumeCurrent, 0, configVolumeMax * 2));
    }

    public void showVolume(int volume) {
        String volumeString;
        // Example: volume 22 gives escape 7 and the text "label:15  +7". The span covers the last
        // four characters, here "  +7"; for two-digit escapes such as 15 it covers " +15".
        if (volume > 15) {
            volumeString = activity.getString(R.string.video_cl_volume_boost);
            int escape = volume - 15;
            volumeString = volumeString + ":" + 15 + "  +" + escape;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(volumeString);
            int color = 0xffff5b39;
            stringBuilder.setSpan(new ForegroundColorSpan(color), volumeString.length() - 4, volumeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            volumeText.setText(stringBuilder);
            // In the boost range the bar shows only the amount beyond 15, out of the max of 15.
            volumeSeekBar.setProgress(escape);
            updateProgressDrawable(true);
        } else {
            volumeString = activity.getString(R.string.video_cl_volume);
            volumeString = volumeString + ":" + volume;
            volumeText.setText(volumeString);
            volumeSeekBar.setProgress(volume);
            updateProgressDrawable(false);
            FloatingConfig.getInstance().setVolume(volume);
        }

        updateVolumeIcon(volume);
        setSystemVolume(volume);
        // showVolume does not cancel an earlier posting itself; adjustVolume does that before
        // calling here.
        volumeSeekBar.postDelayed(hideRunnable, 700);
    }

    private void setSystemVolume(int volume) {
        int configVolumeMax = 15;
        if (volume > configVolumeMax) {
            FloatingConfig.getInstance().setVolume(configVolumeMax);
            // Example: 22 stores volume 15 and boost level (22 - 15) / 15, about 0.47, and enables
            // boost.
            float value = (volume - configVolumeMax) / (float) configVolumeMax;
            VolumeController.getInstance().setBoostLevel(value, true);
            VolumeController.getInstance().setBoostEnabled(true, true);
        } else {
            FloatingConfig.getInstance().setVolume(volume);
            // At 15 or below the boost level is reset to 0 and boost is turned off.
            VolumeController.getInstance().setBoostLevel(0, true);
            VolumeController.getInstance().setBoostEnabled(false, true);
        }
    }
}
