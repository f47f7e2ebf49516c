/*
 * Builds the header row of an effect-group screen. It inflates the layout, wires an enable box, a
 * volume bar and an optional boost toggle to the shared audio and volume settings, and then
 * applies the theme. bind shows the name of the active group, and updateVolume refreshes the bar
 * from the stored volume unless the user is holding it.
 */
package app.audioui;

import effect.EffectGroup;
import effect.EffectGroupItem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import skin.ThemeManager;

import util.StatusBarUtil;

import app.playback.FloatingConfig;

import audio.AudioSessionManager;
import audio.EffectConfig;

/**
 * Header view of the effect group list.
 */
public class EffectGroupHeader {
    private final View view;
    private final ActivityEffectGroup activity;
    private SelectBox selectBox;
    private TextView nameText;
    private SeekBar volumeSeek;

    public EffectGroupHeader(final ActivityEffectGroup activity, final RecyclerView parent) {
        this.activity = activity;
        // Inflated with attachToRoot false, so the caller decides where the view goes.
        this.view = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, parent, false);
        StatusBarUtil.applyStatusBarHeight(this.view.findViewById(R.id.status_bar_space));
        this.nameText = this.view.findViewById(R.id.effect_group_name);
        this.selectBox = this.view.findViewById(R.id.effect_group_select);
        this.selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(final SelectBox selectBox, final boolean selected, final boolean fromTouch) {
                // Only turning the box on reaches the session manager; turning it off does nothing
                // here.
                if (selected) {
                    AudioSessionManager.getInstance().setEnabled(fromTouch, true);
                }
            }
        });
        (this.volumeSeek = this.view.findViewById(R.id.effect_group_volume_seek)).setMax(FloatingConfig.getInstance().getMaxVolume());
        this.volumeSeek.setProgress(FloatingConfig.getInstance().getVolume());
        this.volumeSeek.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // The parent RecyclerView may not take the touches while the bar is dragged, and
                // may again once it is let go.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                parent.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags write the volume, so the setProgress calls made in code are not
                // written back.
                if (fromUser) {
                    FloatingConfig.getInstance().setVolume(progress);
                }
            }
        });
        final View boostView = this.view.findViewById(R.id.effect_group_boost);
        // The boost control is hidden entirely when boost is unsupported, and then it gets no
        // listener.
        if (!EffectConfig.supportsBoost) {
            boostView.setVisibility(View.GONE);
        }
        else {
            boostView.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
            boostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The selected state flips first and then drives the boost switch. Turning
                    // boost on while the stored level is below 0.3 raises it to 0.3; turning it
                    // off leaves the level as it is.
                    v.setSelected(!v.isSelected());
                    AudioSessionManager.getInstance().setVolumeBoostEnabled(v.isSelected(), true);
                    if (v.isSelected() && AudioSessionManager.getInstance().getVolumeBoost() < 0.3F) {
                        AudioSessionManager.getInstance().setVolumeBoost(0.3F, true);
                    }
                }
            });
        }
        ((TextView)this.view.findViewById(R.id.effect_group_tip_1)).append(" : ");
        ((TextView)this.view.findViewById(R.id.effect_group_tip_2)).append(" : ");
        ThemeManager.getInstance().applyTheme(this.view, activity);
    }

    public View getView() {
        return this.view;
    }

    /**
     * Bind data to UI elements and update view state.
     */
    public void bind(final EffectGroupItem header) {
        final EffectGroup effectGroup = header.getGroup();
        // For id -1 the name comes from a group built from the equalizer's current preset, and
        // both the name and the box show unselected. Any other id shows its own name with both
        // selected.
        if (effectGroup.getId() == -1) {
            final EffectGroup global = EffectGroup.create(AudioSessionManager.getInstance().getEqualizer().getPreset(), true);
            this.nameText.setText(global.getName(this.activity));
            this.nameText.setSelected(false);
            this.selectBox.setSelected(false);
        }
        else {
            this.nameText.setText(effectGroup.getName(this.activity));
            this.selectBox.setSelected(true);
            this.nameText.setSelected(true);
        }
    }

    public void updateVolume() {
        // Skipped while the bar is pressed, so an outside update does not move it under the user's
        // finger.
        if (this.volumeSeek.isPressed()) {
            return;
        }
        this.volumeSeek.setProgress(FloatingConfig.getInstance().getVolume());
    }
}
