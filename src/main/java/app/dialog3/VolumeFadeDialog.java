/*
 * Lets the user pick a fade length in whole seconds with a seek bar and saves it to
 * MusicPreferences on confirm; a length of 0 also turns gapless playback on. The bar runs from 0
 * to 13 and holds the seconds plus one, both when loaded and when read back.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;

import util.DrawableUtils;

import app.dialog2.BaseActivityDialog;

import skin.Theme;

import app.music.MusicPreferences;

import app.player4.AudioController;

public class VolumeFadeDialog extends BaseActivityDialog implements View.OnClickListener, SeekBar.SeekBarListener {
    private TextView durationText;
    private SeekBar seekBar;
    private String secondsUnit;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // The seek bar position is one above the shown number of seconds
        durationText.setText((progress - 1) + " " + secondsUnit);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if (!"dialogSeekBar".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        }
        // Only SeekBar views get colours, but the tag counts as handled either way.
        if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 4));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm) {
            dismiss();
            // Progress 4 gives 3000 ms with gapless off, and progress 1 gives 0 with gapless on.
            // The same millisecond value is then passed to AudioController.setSessionId.
            int duration = (this.seekBar.getProgress() - 1) * 1000;
            MusicPreferences.getInstance().putInt("fade_duration", duration);
            MusicPreferences.getInstance().putBoolean("gapless_playback", duration == 0);
            AudioController.getInstance().setSessionId(duration);
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        this.durationText = view.findViewById(R.id.fade_duration_text);
        this.secondsUnit = this.activity.getString(R.string.seconds);
        // With gapless on, the stored duration is ignored and 0 seconds is used. Otherwise the
        // default 3000 becomes 3, shown at progress 4.
        int progress = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        this.seekBar = view.findViewById(R.id.fade_duration_seek);
        // A max of 13 with the offset of one reaches up to 12 seconds.
        this.seekBar.setMax(13);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setProgress(progress + 1);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return view;
    }
}
