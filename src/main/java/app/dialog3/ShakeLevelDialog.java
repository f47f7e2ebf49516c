/*
 * A dialog for picking shake sensitivity on a seek bar. The stored level is a fraction of the
 * bar's maximum: onCreateView turns it into a progress position, and OK turns the position back
 * into a fraction, persists it and forwards it through applyShakeLevel before closing. Minus, plus
 * and reset only move the bar, so nothing is saved unless OK is pressed; the label shows progress
 * plus one, so position 0 reads as 1.
 */
package app.dialog3;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;

import app.dialog2.BaseActivityDialog;
import app.music.MusicPreferences;
import app.player4.ShakeChangeMusicManager;
import skin.Theme;
import util.DrawableUtils;
import util.ViewUtils;

public class ShakeLevelDialog extends BaseActivityDialog
        implements View.OnClickListener, SeekBar.SeekBarListener {
    private SeekBar seekBar;
    private TextView numberText;
    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_shake_level, null);
        numberText = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float shakeLevel = MusicPreferences.getInstance().getShakeLevel();

        // Stored level times max, truncated: a level of 0.5 with a max of 10 starts the bar at
        // progress 5.
        seekBar.setProgress((int) (shakeLevel * seekBar.getMax()), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);

        return view;
    }

    /**
     * Persists the level, hands it to the player and posts a ShakeLevelMarker event so listeners
     * can react.
     */
    private void applyShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeChangeMusicManager.getInstance().setShakeLevel(level);
        activity.postEvent(new ShakeLevelMarker());
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // dialogImageThemeButton tints the image with the theme colour over a pressed-colour
        // selector and dialogSeekBar recolours thumb and track; both return true even when the
        // view is not of the expected type.
        if ("dialogImageThemeButton".equals(obj)) {
            if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view, util.DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        } else if (!"dialogSeekBar".equals(obj)) {
            return super.applyTheme(theme, obj, view);
        } else {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(util.DrawableUtils
                        .createProgressDrawable(theme.getDialogPressedColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        // Shows a one-based number: progress 0 reads 1 and progress max reads max plus 1.
        numberText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                // Multiplying by 1.0f forces float division: progress 5 of max 10 gives a level of
                // 0.5, and progress 0 gives 0.
                applyShakeLevel(seekBar.getProgress() * 1.0f / seekBar.getMax());
                dismiss();
                return;
            // Progress becomes max times 0.5, truncated, so an odd max of 9 resets to 4.
            case R.id.dialog_button_reset:
                // back to the middle of the range
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                return;
            case R.id.shake_level_minus:
                // Each step moves one position and is clamped to 0..max, so minus at 0 and plus at
                // max change nothing.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                return;
            case R.id.shake_level_plus:
                seekBar.setProgress(
                        Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                return;
            default:
                return;
        }
    }

    /**
     * Empty type used only as the event object that applyShakeLevel posts.
     */
    public static class ShakeLevelMarker {
    }
}
