/*
 * Bottom sheet that adjusts playback pitch and speed with two seek bars, four speed presets and
 * two reset buttons. A bar's position divided by its max (24 for pitch, 20 for speed) gives a
 * fraction that TempoHelper formats for the labels and converts to a player value for
 * AudioController. onDataChanged moves the bars to match a TempoState but skips a bar that is
 * being pressed. createContentView must bind every view before it calls onDataChanged with the
 * current state, because that method reads the fields.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.view.SeekBar;

import app.dialog2.ThemedDialogSheet;

import selector.SingleSelector;

import app.player4.AudioController;
import service.TempoHelper;

import skin.Theme;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.FloatUtils;

public class TempoDialog extends ThemedDialogSheet implements SeekBar.SeekBarListener, View.OnClickListener {
    private SeekBar pitchSeek;
    private TextView pitchText;
    private SeekBar speedSeek;
    private TextView speedText;
    /**
     * Single selection over the four preset texts; its indexes match speedToPresetIndex and the
     * listener in createContentView.
     */
    private SingleSelector speedPresetGroup;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    /**
     * Maps a bar fraction, not a player speed, to a preset index: 0.0 gives 0, 0.5 gives 1, 0.75
     * gives 2, 1.0 gives 3, and anything else gives -1. For example, progress 15 of 20 is 0.75,
     * which is index 2.
     */
    private int speedToPresetIndex(float speed) {
        if (FloatUtils.isEqual(speed, 0.0f)) {
            return 0;
        }
        if (FloatUtils.isEqual(speed, 0.5f)) {
            return 1;
        }
        if (FloatUtils.isEqual(speed, 0.75f)) {
            return 2;
        }
        if (FloatUtils.isEqual(speed, 1.0f)) {
            return 3;
        }
        return -1;
    }

    @Override
    public void onDataChanged(Object data) {
        super.onDataChanged(data);
        if (data instanceof TempoHelper.TempoState) {
            TempoHelper.TempoState state = (TempoHelper.TempoState) data;
            if (state.isSpeedChanged() && !this.speedSeek.isPressed()) {
                // The state's speed is multiplied by the bar's max, so it is read as a fraction;
                // 0.5 becomes round(10) = 10.
                this.speedSeek.setProgress(Math.round(state.getSpeed() * ((float) this.speedSeek.getMax())));
                this.speedPresetGroup.select(speedToPresetIndex(state.getSpeed()));
            }
            if (state.isPitchChanged() && !this.pitchSeek.isPressed()) {
                this.pitchSeek.setProgress(Math.round(state.getPitch() * ((float) this.pitchSeek.getMax())));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The interception block is lifted again in onStopTrackingTouch.
        setDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDisallowIntercept(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, pitch progress 12 of 24 gives 0.5.
        float percent = ((float) progress) / ((float) seekBar.getMax());
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            this.pitchText.setText(((BMusicActivity) this.activity).getString(R.string.equalizer_pitch) + ": " + TempoHelper.formatPitch(percent));
            // Only moves made by the user reach the controller; progress set by onDataChanged just
            // updates the label, which keeps state updates from being sent back to the player.
            if (fromUser) {
                AudioController.getInstance().setPitch(TempoHelper.toPitchValue(percent), true);
                return;
            }
            return;
        }
        // The preset highlight follows the bar and gets -1 when the bar sits between presets.
        this.speedPresetGroup.select(speedToPresetIndex(percent));
        this.speedText.setText(((BMusicActivity) this.activity).getString(R.string.equalizer_speed) + ": " + TempoHelper.formatSpeed(percent) + " x");
        if (fromUser) {
            AudioController.getInstance().setSpeed(TempoHelper.toSpeedValue(percent), true);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object itemInfo, View itemView) {
        if ("seekBar".equals(itemInfo)) {
            ((SeekBar) itemView).setThumbColor(theme.getThemeColor());
            return true;
        } else if ("speedItemText".equals(itemInfo)) {
            ((TextView) itemView).setTextColor(-1);
            // The background has two round selectors, the theme color for the selected state and a
            // fixed color otherwise, both with a 6 dp radius.
            int normalColor = theme.isLightTheme() ? 637534208 : 234881023;
            int contentColor = theme.isLightTheme() ? 855638016 : 872415231;
            float radius = (float) DensityUtil.dp2px(itemView.getContext(), 6.0f);
            itemView.setBackground(ColorUtils.createStateDrawable(DrawableUtils.createRoundSelector(normalColor, contentColor, radius), DrawableUtils.createRoundSelector(theme.getThemeColor(), contentColor, radius), null));
            return true;
        } else if (!"speedItemDes".equals(itemInfo)) {
            return super.applyTheme(theme, itemInfo, itemView);
        } else {
            ((TextView) itemView).setTextColor(theme.isLightTheme() ? 1291845632 : 1728053247);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_refresh_pitch:
                // Both resets pass 1.0f straight to the controller rather than converting a bar
                // fraction.
                AudioController.getInstance().setPitch(1.0f, true);
                return;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setSpeed(1.0f, true);
                return;
            default:
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        this.speedPresetGroup = new SingleSelector();
        this.speedPresetGroup.bind(view, R.id.popup_text_speed_1, R.id.popup_text_speed_2, R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        this.speedPresetGroup.setOnItemSelectedListener(new SingleSelector.OnItemSelectedListener() {
            @Override
            public boolean onSelected(View v, int index) {
                // Index 1 keeps the 0.5f default, so only indexes 0, 2 and 3 need their own
                // branch.
                float targetSpeed = 0.5f;
                if (index == 0) {
                    targetSpeed = 0.0f;
                } else if (index == 2) {
                    targetSpeed = 0.75f;
                } else if (index == 3) {
                    targetSpeed = 1.0f;
                }
                SeekBar seekBar = speedSeek;
                // The cast truncates; 0.75 times 20 is exactly 15. The controller is called here
                // directly with the converted speed.
                seekBar.setProgress((int) (targetSpeed * ((float) seekBar.getMax())));
                AudioController.getInstance().setSpeed(TempoHelper.toSpeedValue(targetSpeed), true);
                return true;
            }
        });
        this.pitchText = view.findViewById(R.id.popup_text_pitch);
        this.speedText = view.findViewById(R.id.popup_text_speed);
        this.pitchSeek = view.findViewById(R.id.popup_seek_pitch);
        // The bars have 24 pitch steps and 20 speed steps, which fix the fractions each step
        // stands for.
        this.pitchSeek.setMax(24);
        this.pitchSeek.setOnSeekBarChangeListener(this);
        this.speedSeek = view.findViewById(R.id.popup_seek_speed);
        this.speedSeek.setMax(20);
        this.speedSeek.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        // This call fills both bars, the labels and the preset highlight from the player's current
        // state.
        onDataChanged(TempoHelper.getCurrentState());
        return view;
    }
}
