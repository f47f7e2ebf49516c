/*
 * Drives the equalizer screen: preset list, reverb, bass, virtualizer, volume, volume boost and
 * left/right balance, all backed by the AudioSessionManager and VolumeController singletons. User
 * input flows one way, from each widget listener into the matching singleton setter. Changes made
 * elsewhere come back through MainThreadBus ChangeEvents handled in onEqualizerChanged, and
 * through the VolumeListener callback. updateAllControls copies the whole session state into the
 * widgets and is also called by the reset dialog. While a seek bar or rotate bar is being dragged,
 * the scroll view and the horizontal list are stopped from intercepting the touch. Every touch
 * reaches TouchOutsideHelper before normal dispatch.
 */
package com.prisario.music.activity;

import audio.AudioSessionManager;
import audio.EffectSelectDialog;
import audio.EqualizerDialogs;
import audio.EqualizerEffect;
import audio.EqualizerPresets;
import app.audioui.EqualizerDrawables;
import app.audioui.TouchOutsideHelper;
import app.event.MainThreadBus;
import adapters.EqualizerAdapter;
import app.equalizer.VolumeController;
import task.BackgroundTasks;
import app.theme.ColorTheme;
import com.squareup.otto.Subscribe;
import zenvador.StorageAccessFactory;
import skin.Theme;
import skin.ThemeManager;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener,
        SeekBar.SeekBarListener, View.OnClickListener, VolumeController.VolumeListener {
    private SelectBox toggleSwitch;
    private LinearLayout effectBackground;
    private ImageView effectIcon;
    private TextView effectNameText;
    private RecyclerView equalizerRecycler;
    /**
     * Package-visible so MenuItemClickListener can reload the presets after the equalizer type
     * changes.
     */
    EqualizerAdapter equalizerAdapter;
    private RotateStepBar bassRotateBar;
    private RotateStepBar virtualRotateBar;
    private SelectBox volumeBoostBox;
    private SeekBar volumeBoostSeekBar;
    private SeekBar volumeSeekBar;
    private SelectBox balanceBox;
    private RotateStepBar leftRotateBar;
    private RotateStepBar rightRotateBar;
    private TextView volumeDesText;
    private TextView volumeBoostDesText;
    private TextView reverbText;
    /**
     * Set up with the master toggle and a group of trigger views in initViews; dispatchTouchEvent
     * lets it consume touches before any view sees them.
     */
    private TouchOutsideHelper equalizerPresenter;
    private NestedScrollView scrollView;

    /**
     * Stops the vertical scroll view from taking over a drag that belongs to a control; each
     * caller must pass false once the drag ends.
     */
    private void setInterceptDisabled(boolean disallowInterceptTouchEvent) {
        scrollView.requestDisallowInterceptTouchEvent(disallowInterceptTouchEvent);
    }

    /**
     * Session values are ratios that are scaled by each control's max and cut to an int. For
     * example, a bass of 0.5 on a bar with max 100 gives progress 50. The reset dialog passes
     * false, so the volume bar keeps its position there.
     */
    final void updateAllControls(boolean showVolume) {
        showReverb(AudioSessionManager.getInstance().getReverbIndex());
        bassRotateBar.setProgress((int) (AudioSessionManager.getInstance().getBass() * bassRotateBar.getMax()));
        virtualRotateBar.setProgress((int) (AudioSessionManager.getInstance().getVirtualizer() * virtualRotateBar.getMax()));
        if (showVolume) {
            volumeSeekBar.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
        volumeBoostSeekBar.setProgress((int) (AudioSessionManager.getInstance().getVolumeBoost() * volumeBoostSeekBar.getMax()));
        volumeBoostBox.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(AudioSessionManager.getInstance().isBalanceEnabled());
        leftRotateBar.setProgress((int) (AudioSessionManager.getInstance().getLeftBalance() * leftRotateBar.getMax()));
        rightRotateBar.setProgress((int) (AudioSessionManager.getInstance().getRightBalance() * rightRotateBar.getMax()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The menu is inflated before the type item is looked up; that item stays hidden unless
        // the storage access check passes.
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        // The listener keeps a reference to this activity so its reset and type-change actions can
        // reach the adapter and updateAllControls.
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        if (StorageAccessFactory.isSupported(1)) {
            toolbar.getMenu().findItem(R.id.menu_equalizer_type).setVisible(true);
        }
        scrollView = findViewById(R.id.equalizer_scroll_view);
        toggleSwitch = findViewById(R.id.equalizer_toggle_switch);
        toggleSwitch.setOnSelectChangedListener(this);
        effectBackground = findViewById(R.id.equalizer_effect_bg);
        effectIcon = findViewById(R.id.equalizer_effect_icon);
        effectIcon.setOnClickListener(this);
        effectNameText = findViewById(R.id.equalizer_effect_name);
        effectNameText.setOnClickListener(this);
        equalizerRecycler = findViewById(R.id.equalizer_recycler);
        equalizerAdapter = new EqualizerAdapter(getLayoutInflater());
        equalizerAdapter.setPresets(EqualizerPresets.getPresets());
        equalizerAdapter.setClickListener(this);
        // The preset list starts out enabled or disabled to match the session; later changes
        // arrive through onEqualizerChanged.
        equalizerAdapter.setEnabled(AudioSessionManager.getInstance().isEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        equalizerRecycler.setLayoutManager(layoutManager);
        equalizerRecycler.setAdapter(equalizerAdapter);
        // Attached after the adapter is set, so the smooth manager works on a list that already
        // has its items.
        layoutManager.attachToRecyclerView(equalizerRecycler);
        reverbText = findViewById(R.id.equalizer_reverb);
        View reverbButton = findViewById(R.id.equalizer_reverb_layout);
        reverbButton.setOnClickListener(this);
        bassRotateBar = findViewById(R.id.equalizer_bass_rotate);
        bassRotateBar.setOnRotateChangedListener(this);

        virtualRotateBar = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotateBar.setOnRotateChangedListener(this);

        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);

        volumeBoostSeekBar = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);

        volumeSeekBar = findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeDesText = findViewById(R.id.equalizer_volume_progress_des);
        volumeBoostDesText = findViewById(R.id.equalizer_volume_boost_progress_des);

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);

        leftRotateBar = findViewById(R.id.equalizer_left_rotate);
        leftRotateBar.setOnRotateChangedListener(this);
        rightRotateBar = findViewById(R.id.equalizer_right_rotate);
        rightRotateBar.setOnRotateChangedListener(this);

        equalizerPresenter = new TouchOutsideHelper(this);
        equalizerPresenter.setSelectBox(toggleSwitch);
        // These views, together with the toggle set just above, are handed to the helper that sees
        // every touch first.
        equalizerPresenter.addTriggerViews(effectBackground, equalizerRecycler, reverbButton, bassRotateBar,
                virtualRotateBar);

        // State is drawn from the session before the bus registration, and the synthetic event
        // goes through the same handler that bus events use. That way the header, icon and enabled
        // look show current values from the start.
        updateAllControls(true);
        onEqualizerChanged(new EqualizerEffect.ChangeEvent(true, true, false, true));
        MainThreadBus.getInstance().register(this);
        VolumeController.getInstance().addListener(this);
        // Effects are applied only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AudioSessionManager.getInstance().applyEffects();
        }
    }

    @Override
    public void onRotateChanged(final RotateStepBar bar, final int progress) {
        // Debounced so that fast rotation does not flood the audio effects.
        BackgroundTasks.postDelayed("onRotateChange", new Runnable() {
            @Override
            public void run() {
                // For example, progress 30 on a bar with max 100 gives a ratio of 0.3. bar and
                // progress are captured as final values, so the task uses the values from the
                // latest rotation.
                float ratio = progress * 1.0f / bar.getMax();
                if (bar == bassRotateBar) {
                    AudioSessionManager.getInstance().setBass(ratio, true);

                } else if (bar == virtualRotateBar) {
                    AudioSessionManager.getInstance().setVirtualizer(ratio, true);

                } else if (bar == leftRotateBar) {
                    // The balance setters take only the ratio, unlike the bass and virtualizer
                    // setters.
                    AudioSessionManager.getInstance().setLeftBalance(ratio);

                } else if (bar == rightRotateBar) {
                    AudioSessionManager.getInstance().setRightBalance(ratio);
                }
            }
        }, 100);
    }

    @Override
    public void onSelectChanged(SelectBox view, boolean byTouch, boolean selected) {
        if (toggleSwitch == view) {
            // Widget state can change either from code or from touch; only a touch writes back to
            // the session, so showing session state here does not trigger a write back into it.
            if (byTouch) {
                AudioSessionManager.getInstance().setEnabled(selected, true);

            }
        } else if (volumeBoostBox == view) {
            // Enabling or disabling the dependent controls happens for any change, so it also
            // follows selections set from code.
            volumeBoostSeekBar.setEnabled(selected);
            if (byTouch) {
                AudioSessionManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == view) {
            leftRotateBar.setEnabled(selected);
            rightRotateBar.setEnabled(selected);
            findViewById(R.id.equalizer_left_text).setEnabled(selected);
            findViewById(R.id.equalizer_right_text).setEnabled(selected);
            if (byTouch) {
                AudioSessionManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }

    public void showReverb(int position) {
        String[] reverbs = getResources().getStringArray(R.array.equalizer_free_verb);
        // position must be a valid index into the reverb string array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        reverbText.setText(reverbs[position]);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Undoes onStartTrackingTouch, so the list and the scroll view can intercept touches again
        // once the drag ends.
        equalizerRecycler.requestDisallowInterceptTouchEvent(false);
        setInterceptDisabled(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Both the horizontal preset list and the vertical scroll view are held off, so neither
        // one takes over the seek bar's drag.
        equalizerRecycler.requestDisallowInterceptTouchEvent(true);
        setInterceptDisabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress set from code (fromUser false) skips the writes below and only updates the
        // labels, so showing session values never writes them back.
        if (fromUser) {
            float ratio = (float) progress / bar.getMax();
            if (bar == volumeSeekBar) {
                VolumeController.getInstance().setVolume(ratio);

            } else if (bar == volumeBoostSeekBar) {
                AudioSessionManager.getInstance().setVolumeBoost(ratio, true);

            } else {
                // Band seek bars carry their band index as a tag.
                int index = (int) bar.getTag(R.id.seek_bar_index);
                // The ratio is converted by EqualizerPresets into a gain for the band named by the
                // tag.
                AudioSessionManager.getInstance().getEqualizer().setBandGain(index,
                        EqualizerPresets.toBandGain(ratio));
            }
        }
        // For example, progress 37 on a bar with max 50 shows 74%. Only the volume and volume
        // boost bars have a label.
        int percent = Math.round(progress * 1.0f / bar.getMax() * 100);
        if (bar == volumeSeekBar) {
            volumeDesText.setText(percent + "%");
        } else if (bar == volumeBoostSeekBar) {
            volumeBoostDesText.setText(percent + "%");
        }
    }

    @Override
    public void onVolumeChanged() {
        // External volume changes are ignored while the user holds the bar, so they do not pull
        // the thumb away from the finger.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper consumes the event, the normal dispatch to the views is skipped.
        return equalizerPresenter.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean applyTheme(Theme manager, Object text, View view) {
        // The shared equalizer styling runs for every tag before the tag check, and this method
        // never defers to the base class.
        EqualizerDrawables.applyStyle(this, text, view);
        if ("reverbBackground".equals(text)) {
            // The normal color depends on whether the default theme is active; the second color is
            // passed as the other selector state.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(((ColorTheme) manager).isDefaultTheme() ? 0xff1c1c1c
                            : 0x1affffff,
                    0x26ffffff));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equalizer_effect_icon:
                // Preset index 0 is the user-defined entry; clicking the icon there shows a tip
                // instead of the selection dialog, while clicking the name always opens the
                // dialog.
                if (AudioSessionManager.getInstance().getEqualizer().getPresetIndex() == 0) {
                    EqualizerDialogs.showNoPresetTip(this);
                } else {
                    new EffectSelectDialog(this).showAt(effectBackground);
                }
                break;
            case R.id.equalizer_effect_name:
                new EffectSelectDialog(this).showAt(effectBackground);
                break;
            case R.id.equalizer_reverb_layout:
                EqualizerDialogs.showReverbSelect(this, new EqualizerDialogs.ReverbSelectListener() {
                    @Override
                    public void onReverbSelected(int which) {
                        // Only the label is updated here from the selected index.
                        showReverb(which);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations from initViews are undone here, so a destroyed screen gets no more
        // bus or volume callbacks.
        MainThreadBus.getInstance().unregister(this);
        VolumeController.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerEffect.ChangeEvent event) {
        int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        EqualizerEffect equalizer = AudioSessionManager.getInstance().getEqualizer();
        if (event.isPresetChanged()) {
            effectNameText.setText(equalizer.getPreset().getName());
            // The tint is reset to white first so a tint from the previous preset does not stay on
            // the new icon.
            effectIcon.setColorFilter(0xffffffff);

            // Preset indexes are shifted by one: index 0 (user-defined) becomes -1, and for
            // example index 3 uses effectIcons[2]. Any index beyond the icon table gets the
            // generic icon.
            int index = equalizer.getPresetIndex() - 1;
            if (index >= 0 && index < EffectSelectDialog.effectIcons.length) {
                effectIcon.setImageResource(EffectSelectDialog.effectIcons[index]);
                if (!AudioSessionManager.getInstance().isEnabled()) {
                    effectIcon.setColorFilter(0xccc7d5e5);

                }
            } else if (index == -1) {
                effectNameText.setText(getString(R.string.equalizer_effect_user_defined));
                effectIcon.setImageResource(R.drawable.vector_equalizer_save);
                effectIcon.setColorFilter(AudioSessionManager.getInstance().isEnabled() ? themeColor
                        : 0xccc7d5e5);
            } else {
                effectIcon.setImageResource(R.drawable.vector_effect_defined);
            }
        }
        if (event.isEnabledChanged()) {
            boolean enabled = AudioSessionManager.getInstance().isEnabled();
            equalizerAdapter.setEnabled(enabled);
            toggleSwitch.setSelected(enabled);
            // Uses the same tints as the preset branch: dimmed when disabled, theme color for the
            // user-defined preset, and white otherwise.
            if (!enabled) {
                effectIcon.setColorFilter(0xccc7d5e5);

            } else if (AudioSessionManager.getInstance().getEqualizer().getPresetIndex() == 0) {
                effectIcon.setColorFilter(themeColor);

            } else {
                effectIcon.setColorFilter(0xffffffff);

            }
            ViewUtils.setEnabledAlpha(effectBackground, enabled);
            ViewUtils.setEnabledAlpha(findViewById(R.id.equalizer_seek_parent), enabled);
            ViewUtils.setEnabledAlpha(findViewById(R.id.equalizer_bass_parent), enabled);
            ViewUtils.setEnabledAlpha(findViewById(R.id.equalizer_reverb_layout), enabled);
        }
        // The null check lets this handler run safely even before the adapter has been created.
        if (event.isListChanged() && equalizerAdapter != null) {
            equalizerAdapter.refresh();
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar bar, boolean touch) {
        // Locks or releases the scroll view while a rotate bar is touched, matching the seek bar
        // tracking callbacks.
        setInterceptDisabled(touch);
    }
}
