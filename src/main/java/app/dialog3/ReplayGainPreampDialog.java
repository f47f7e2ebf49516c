/*
 * Edits two ReplayGain preamp values, one for tracks with a tag and one for tracks without, each
 * on its own seek bar spanning -15 to +15 dB. The bars start from the stored preferences, their
 * labels update as they move, and reset puts both at the middle. OK saves both values to
 * MusicPreferences and gives the audio controller a callback that applies them to the player's
 * MusicPredicate and reports whether either one changed.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;

import app.dialog2.BaseActivityDialog;
import app.music.MusicPreferences;
import app.player4.AudioController;
import effect.MusicPredicate;
import skin.Theme;
import util.DrawableUtils;
import math.MathUtil;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainPreampDialog extends BaseActivityDialog implements View.OnClickListener, SeekBar.SeekBarListener {

    /**
     * Value labels, each paired with the seek bar of the same prefix.
     */
    private TextView withTagText;
    private TextView withoutTagText;
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;

    // Maps the seek bar position onto the -15..+15 dB preamp range
    private float toGainDb(SeekBar seekBar) {
        return MathUtil.lerp(-15, 15, seekBar.getProgress() * 1.0f / seekBar.getMax());
    }

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float gain = MathUtil.lerp(-15, 15, progress * 1.0f / seekBar.getMax());
        // Rounds to one decimal for display: 4.96 becomes 49.6, which rounds to 50 and shows
        // "+5.0dB". Zero shows "0.0dB" with no sign, and negative values carry their own minus.
        gain = Math.round(gain * 10) / 10f;
        String content = (gain > 0 ? "+" : "") + gain + "dB";
        // One listener serves both bars, so the bar's identity decides which label to update.
        if (seekBar == withTagSeek) {
            withTagText.setText(content);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(content);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        if ("dialogSeekBar".equals(data)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getPressedColor(), theme.getThemeColor(), 4));
            }
            return true;
        } else if ("dialogButton".equals(data)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getThemeColor());
                view.setBackground(DrawableUtils.createSelector(0, theme.getPressedColor()));
            }
            return true;
        }
        return super.applyTheme(theme, data, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            // The saved values come straight from toGainDb and are not rounded, so they can differ
            // slightly from the one-decimal labels.
            float withTagValue = toGainDb(withTagSeek);
            float withoutTagValue = toGainDb(withoutTagSeek);
            Map<String, Float> preamp = new HashMap<>();
            preamp.put("preamp_with_tag", withTagValue);
            preamp.put("preamp_without_tag", withoutTagValue);
            MusicPreferences.getInstance().putAll(preamp);
            AudioController.getInstance().setPlayCallback(data -> {
                MusicPredicate musicPredicate = (MusicPredicate) data;
                // Both apply calls run even when the first one reports a change, because their
                // results are stored before being combined.
                boolean taggedChanged = musicPredicate.applyPreampWithTag(withTagValue);
                boolean untaggedChanged = musicPredicate.applyPreampWithoutTag(withoutTagValue);
                return taggedChanged || untaggedChanged;
            }, false);
            dismiss();
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_button_reset) {
            // Sets each bar to half its max using integer division, so an odd max of 101 gives 50.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);

        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);

        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // Stored values default to 0 dB. The fraction of the range is scaled by the bar's max and
        // truncated to an int position.
        float progress = MathUtil.fraction(-15, 15, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f));
        withTagSeek.setProgress((int) (progress * withTagSeek.getMax()), false);
        progress = MathUtil.fraction(-15, 15, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f));
        withoutTagSeek.setProgress((int) (progress * withoutTagSeek.getMax()), false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

}
