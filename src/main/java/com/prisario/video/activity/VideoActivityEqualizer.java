/*
 * Shows and edits the audio effect settings used during video playback: five equalizer bands,
 * preset choice, reverb, bass and virtual strength, volume, volume boost and left/right balance.
 * initViews binds every control and fills it from the VolumeController singleton and
 * FloatingConfig. After that, user input goes back into the same singletons through the listener
 * callbacks onProgressChanged, onRotateChanged and onSelectChanged. Preset changes come from
 * EqualizerPopup and EffectPresetController and are shown through onEffectUpdated and
 * onCurrentEffectChanged. Bars convert between integer progress and the controller's fractional
 * values by scaling with getMax(), and while a bar is dragged the scroll view is told not to
 * intercept touches.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.EqualizerToggleButton;
import com.prisario.music.view.SelectBox;

import com.squareup.otto.Subscribe;
import equalizer.BandLabel;
import app.equalizer.EffectPresetController;
import app.equalizer.VolumeController;
import app.playback.FloatingConfig;
import app.playback.VideoController;
import app.equalizer2.EqualizerPopup;
import util.ScreenUtil;
import skin.Theme;
import util.ColorUtils;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;
import volume.VolumeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频均衡器界面
 */
public class VideoActivityEqualizer extends VideoBaseActivity implements EqualizerPopup.EffectListener, EffectPresetController.PresetListener, View.OnClickListener,
        SelectBox.OnSelectChangedListener, SeekBar.SeekBarListener, RotateStepBar.OnRotateChangedListener {

    /**
     * 各频段是否为首次设置进度（首次带动画）
     */
    private final boolean[] DANDELION_FIRST_TOUCHES = new boolean[5];
    private View typeLayout, rightText, leftText;
    private TextView typeText, reverbText;
    private ImageView typeImage;
    private RotateStepBar bassRotate, virtualRotate, leftRotate, rightRotate;
    /**
     * Main equalizer on/off switch; it is the select box handled by the final branch of
     * onSelectChanged.
     */
    private EqualizerToggleButton replayGainystemView;
    private EqualizerToggleButton balanceBox, equalizeBox;
    /**
     * Shows the preset option, add-preset and reverb dialogs and reports back through the
     * PresetListener callbacks; refreshReverb does nothing until this is set.
     */
    private EffectPresetController sharePreferences;
    private SeekBar volumeSeek, volumeBoostSeek;
    /**
     *  滚动视图
     */
    private NestedScrollView viewGroup;
    /**
     * Holds the five band SeekBars in band order, so list index i matches effect band i and the
     * band index stored in each bar's tag.
     */
    private List seekBars;
    /**
     * Preset list popup; it reports back through onEffectSelected and onEffectLongPressed.
     */
    private EqualizerPopup typeMenu;

    /**
     * Passing true keeps the scroll view from taking touches while a band is being dragged, and
     * false lets it take them again once the drag stops.
     */
    private void disallowScrollIntercept(boolean disallow) {
        viewGroup.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * playing is stored under "player_state" and read back in initViews.
     */
    public static void start(Activity activity, boolean fromVideoPlayer, boolean playing) {
        Intent intent = new Intent(activity, VideoActivityEqualizer.class);
        intent.putExtra("player_state", playing);
        // initViews toggles playback only when both extras are true; the defaults there are
        // playing and not from the video player.
        intent.putExtra("video_player", fromVideoPlayer);
        activity.startActivity(intent);
    }

    /**
     * Receives the equalizer switch state and hides both the preset row and the band seek bars
     * while the equalizer is off.
     */
    private void setTypeVisible(boolean visible) {
        ViewUtils.setVisible(typeLayout, visible);
        ViewUtils.setVisible(getContentView().findViewById(R.id.equalizer_seek_parent), visible);
    }

    /**
     * Enables or disables both balance rotate bars and their labels together, following
     * balanceBox.
     */
    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        leftText.setEnabled(enabled);
        rightText.setEnabled(enabled);
    }

    /**
     * Follows equalizeBox, enabling the boost seek bar only while boost is selected.
     */
    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // Every band starts as a first touch, so the first onCurrentEffectChanged call below
        // animates all five bars.
        Arrays.fill(DANDELION_FIRST_TOUCHES, true);
        // With missing extras, playing defaults to true and fromVideoPlayer to false, so a plain
        // launch never calls playOrToggle.
        boolean playing = getIntent().getBooleanExtra("player_state", true);
        boolean fromVideoPlayer = getIntent().getBooleanExtra("video_player", false);
        if (playing && fromVideoPlayer)
            VideoController.getInstance().playOrToggle();
        findViewById(R.id.equalizer_back).setOnClickListener(this);
        replayGainystemView = rootView.findViewById(R.id.equalizer_toggle);
        replayGainystemView.setOnSelectChangedListener(this);
        typeLayout = rootView.findViewById(R.id.equalizer_type_layout);
        typeImage = rootView.findViewById(R.id.equalizer_type_image);
        typeText = rootView.findViewById(R.id.equalizer_type_text);
        typeLayout.setOnClickListener(this);
        typeImage.setOnClickListener(this);
        ViewGroup seekParent = rootView.findViewById(R.id.equalizer_seek_parent);
        seekBars = new ArrayList<>();
        for (int viewPosition = 0; viewPosition < 5; viewPosition++) {
            // Band rows sit at the odd child indices 1, 3, 5, 7 and 9 of the parent and the even
            // indices are skipped; for example, band 2 reads child 5.
            View childView = seekParent.getChildAt(viewPosition * 2 + 1);
            SeekBar seekBar = childView.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            // onProgressChanged reads this tag to tell which band a dragged bar controls.
            seekBar.setTag(R.id.selected_view, viewPosition);
            seekBars.add(seekBar);
            ((TextView) childView.findViewById(R.id.equalizer_item_text)).setText(BandLabel.getLabel(viewPosition));
        }
        // The effect is shown before typeMenu and sharePreferences are created; the two calls use
        // only typeText, typeImage and seekBars, which are already bound.
        Effect effect = VolumeController.getInstance().getCurrentEffect();
        onEffectUpdated(effect.getName(), effect.getPresetIndex());
        onCurrentEffectChanged(effect);
        replayGainystemView.setSelected(VolumeController.getInstance().isEqualizerOn());
        typeMenu = new EqualizerPopup(this);
        typeMenu.setListener(this);
        sharePreferences = new EffectPresetController(this);
        sharePreferences.setListener(this);
        viewGroup = rootView.findViewById(R.id.equalizer_scroll_view);
        reverbText = rootView.findViewById(R.id.equalizer_reverb);
        rootView.findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        // Runs after sharePreferences is set, so the null check in refreshReverb passes and the
        // reverb name is filled in.
        refreshReverb();
        bassRotate = rootView.findViewById(R.id.equalizer_bass_rotate);
        virtualRotate = rootView.findViewById(R.id.equalizer_virtual_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);
        volumeSeek = rootView.findViewById(R.id.equalizer_volume_progress);
        // Volume progress is an absolute volume from FloatingConfig, not a fraction, so the bar's
        // max is the configured maximum volume.
        volumeSeek.setMax(FloatingConfig.getInstance().getMaxVolume());
        volumeBoostSeek = rootView.findViewById(R.id.equalizer_volume_boost_progress);
        equalizeBox = rootView.findViewById(R.id.equalizer_volume_boost_box);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        equalizeBox.setOnSelectChangedListener(this);
        leftText = rootView.findViewById(R.id.equalizer_left_text);
        rightText = rootView.findViewById(R.id.equalizer_right_text);
        leftRotate = rootView.findViewById(R.id.equalizer_left_rotate);
        rightRotate = rootView.findViewById(R.id.equalizer_right_rotate);
        balanceBox = rootView.findViewById(R.id.equalizer_balance_box);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setOnSelectChangedListener(this);
        // Stored strengths are scaled by each bar's max; for example, 0.5 with a max of 100 gives
        // progress 50, and the int cast truncates 0.499 * 100 to 49.
        bassRotate.setProgress((int) (VolumeController.getInstance().getBassStrength() * (float) bassRotate.getMax()));
        virtualRotate.setProgress((int) (VolumeController.getInstance().getVirtualStrength() * (float) virtualRotate.getMax()));
        // Reuses the bus handler to set the volume bar from the current FloatingConfig volume.
        onVolumeProgressChanged(VolumeState.fromVolume(FloatingConfig.getInstance().getVolume()));
        volumeBoostSeek.setProgress((int) (VolumeController.getInstance().getBoostLevel() * (float) volumeBoostSeek.getMax()));
        leftRotate.setProgress((int) (VolumeController.getInstance().getLeft() * (float) leftRotate.getMax()));
        rightRotate.setProgress((int) (VolumeController.getInstance().getRight() * (float) rightRotate.getMax()));
        equalizeBox.setSelected(VolumeController.getInstance().isBoostEnabled());
        balanceBox.setSelected(VolumeController.getInstance().isBalanceOn());
        // ScreenUtil.setScreenOn(this, false) runs only on a fresh launch, not when the activity
        // is recreated from saved state.
        if (savedInstanceState == null) {
            ScreenUtil.setScreenOn(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_equalizer;
    }

    @Override
    public void onRotateChanged(RotateStepBar bar, int progress) {
        // Inverse of the scaling in initViews: progress 30 on a max of 60 gives 0.5. Each bar is
        // matched by identity and an unmatched bar is ignored; bass and virtual pass an extra
        // true, while left and right do not.
        float fraction = progress / (float) bar.getMax();
        if (bar == bassRotate) {
            VolumeController.getInstance().setBassStrength(fraction, true);
            return;
        }
        if (bar == virtualRotate) {
            VolumeController.getInstance().setVirtualStrength(fraction, true);
            return;
        }
        if (bar == leftRotate) {
            VolumeController.getInstance().setLeft(fraction);
            return;
        }
        if (bar == rightRotate) {
            VolumeController.getInstance().setRight(fraction);
            return;
        }
    }

    @Override
    public void onCurrentEffectChanged(Effect effect) {
        for (int i = 0; i < seekBars.size(); i++) {
            SeekBar seekBar = (SeekBar) seekBars.get(i);
            // Maps a band level to a bar position with ±1500 as the ends: level 0 gives half of
            // max, 1500 gives max, -1500 gives 0, and 750 on a max of 100 gives (0.25 + 0.5) * 100
            // = 75.
            int progress = (int) (((0.5F * effect.getBandLevel(i)) / 1500.0F + 0.5F) * seekBar.getMax());
            // Only the first update for each band animates; later updates, such as preset picks,
            // jump straight to the new position.
            if (DANDELION_FIRST_TOUCHES[i]) {
                seekBar.setProgress(progress, true);
                DANDELION_FIRST_TOUCHES[i] = false;
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onReverbChanged(int reverbModel) {
        String[] reverbNames = getResources().getStringArray(R.array.video_equize_reverb);
        // reverbModel is used directly as an index into the string array, so it must lie within
        // that array.
        reverbText.setText(reverbNames[reverbModel]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with onStopTrackingTouch so the scroll view cannot take over a band drag partway
        // through.
        disallowScrollIntercept(true);
    }

    @Override
    public void onEffectSelected(EqualizerPopup controller, Effect effect) {
        // A preset picked from the popup updates both the label and icon and the band bars, the
        // same pair of calls initViews makes.
        onEffectUpdated(effect.getName(), effect.getPresetIndex());
        onCurrentEffectChanged(effect);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        disallowScrollIntercept(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back; programmatic setProgress calls, such as those from
        // onCurrentEffectChanged, are skipped by this check.
        if (fromUser) {
            float fraction = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeek) {
                // The volume bar writes its raw progress, which matches the absolute scale set by
                // setMax in initViews.
                FloatingConfig.getInstance().setVolume(progress);
                return;
            }
            if (seekBar == volumeBoostSeek) {
                VolumeController.getInstance().setBoostLevel(fraction, true);
                return;
            }
            // Any other bar is a band bar whose tag holds the band index 0 to 4 set in initViews.
            int band = (Integer) seekBar.getTag(R.id.selected_view);
            VolumeController.getInstance().setBandLevel(band, fraction);
            // Passing -1 as the preset index makes onEffectUpdated show the save icon and mark
            // typeImage selected, so a tap on it then offers to save the edited bands.
            onEffectUpdated(VolumeController.getInstance().getCurrentEffect().getName(), -1);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        // fromUser is true when the user made the change; views are always updated, but the
        // controller is written only on a user change.
        if (equalizeBox == selectBox) {
            setVolumeBoostEnabled(selected);
            if (fromUser)
                VolumeController.getInstance().setBoostEnabled(selected, true);
            return;
        }
        if (balanceBox == selectBox) {
            setBalanceEnabled(selected);
            if (fromUser)
                VolumeController.getInstance().setBalanceOn(selected, true);
            return;
        }
        // Reached by any other select box, which here is the equalizer switch; its state shows or
        // hides the preset row and band bars.
        setTypeVisible(selected);
        if (fromUser) {
            VolumeController.getInstance().setEqualizerOn(selected, true);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The first three tag branches still go on to super.applyTheme after styling, while the
        // rotate-bar tag returns true and skips it.
        if ("equalizerToggleButton".equals(tag)) {
            ((EqualizerToggleButton) view).setSelectColor(theme.getThemeColor());
        } else if ("equalizerSeekBar".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 4.0F);
            SeekBar seekBar = (SeekBar) view;
            // The two band-style tags use the same progress drawable and differ only in the
            // thumb's second state colour.
            seekBar.setThumbColor(ColorUtils.createEnabledStateList(theme.getThemeColor(), -11711155));
            seekBar.setProgressDrawable(createSeekBarDrawable(1634232424, theme.getThemeColor(), radius));
        } else if ("equalizerSeekBar1".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 4.0F);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(ColorUtils.createEnabledStateList(theme.getThemeColor(), theme.getThemeColor()));
            seekBar.setProgressDrawable(createSeekBarDrawable(1634232424, theme.getThemeColor(), radius));
        } else if ("equalizerSaveImage".equals(tag)) {
            // The save control may be an image or a text view; both get the same three-colour
            // state list, as image tint or as text colour.
            if ((view instanceof ImageView)) {
                android.widget.ImageView imageView = (android.widget.ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(-1, theme.getThemeColor(), -8355712));
            } else if ((view instanceof TextView)) {
                android.widget.TextView textView = (android.widget.TextView) view;
                textView.setTextColor(ColorUtils.createColorStateList(-1, theme.getThemeColor(), -8355712));
            }
        }
        if ("equalizerRotateStepBar".equals(tag)) {
            RotateStepBar stepBar = (RotateStepBar) view;
            stepBar.setMainGraduationTintList(ColorUtils.createColorStateList(1634232424, theme.getThemeColor(), -8355712));
            stepBar.setIndicatorOverlayTintList(ColorUtils.createEnabledStateList(theme.getThemeColor(), -8355712));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onEffectUpdated(String effectName, int presetIndex) {
        typeText.setText(effectName);
        int iconRes;
        // Indices below 2, including the -1 sent after a user band edit, show the save icon with
        // typeImage selected; onClick uses that selected flag to open the add-preset dialog
        // instead of the popup.
        if (presetIndex < 2) {
            typeImage.setSelected(true);
            iconRes = R.drawable.vector_equalizer_save;
        } else {
            typeImage.setSelected(false);
            // Indices from 2 up map into EqualizerPopup.iconResIds with an offset of 2; with 10
            // icons, index 2 uses icon 0, index 11 uses icon 9, and index 12 or above falls back
            // to the defined-effect icon.
            if (presetIndex > EqualizerPopup.iconResIds.length + 1) {
                iconRes = R.drawable.video_vector_effect_defined;
            } else {
                iconRes = EqualizerPopup.iconResIds[(presetIndex - 2)];
            }
        }
        typeImage.setImageResource(iconRes);
    }

    @Override
    public void onEffectLongPressed(EqualizerPopup controller, Effect effect, boolean custom) {
        // A long press in the popup is forwarded, together with its custom flag, to the preset
        // options shown by sharePreferences.
        sharePreferences.showPresetOptions(effect, custom);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.equalizer_type_layout:
                typeMenu.showAt(typeLayout);
                return;
            case R.id.equalizer_reverb_layout:
                sharePreferences.showReverbDialog();
                return;
            case R.id.equalizer_type_image:
                // While selected (after a user edit or for an index below 2) the image acts as a
                // save button; otherwise it opens the preset list like the row does.
                if (typeImage.isSelected()) {
                    sharePreferences.showAddPresetDialog();
                    return;
                }
                typeMenu.showAt(typeLayout);
                return;
            case R.id.equalizer_back:
                onBackPressed();
                return;
        }
    }

    @Subscribe
    public void onVolumeProgressChanged(VolumeState state) {
        volumeSeek.setProgress(state.getProgress());
    }

    /**
     * Builds a two-layer drawable: a rounded background in backgroundColor, and above it a
     * StateListDrawable with a fixed colour for UNPRESSED_STATE and progressColor for
     * STATE_ACTIVE, all sharing one corner radius.
     */
    public Drawable createSeekBarDrawable(int backgroundColor, int progressColor, int radius) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backgroundColor);
        float cornerRadius = radius;
        backgroundDrawable.setCornerRadius(cornerRadius);
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setColor(progressColor);
        GradientDrawable unpressedDrawable = new GradientDrawable();
        unpressedDrawable.setCornerRadius(cornerRadius);
        unpressedDrawable.setColor(-8355712);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the unpressed entry wins
        // whenever both state sets match.
        stateListDrawable.addState(ColorUtils.UNPRESSED_STATE, unpressedDrawable);
        stateListDrawable.addState(ColorUtils.STATE_ACTIVE, progressDrawable);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, stateListDrawable});
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Applied after the base theme so this status bar setting is not overwritten by it.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    public void refreshReverb() {
        // Skips the update when called before initViews has created sharePreferences.
        if (sharePreferences == null)
            return;
        onReverbChanged(VolumeController.getInstance().getReverbIndex());
    }

    @Override
    public void onRotateTouch(RotateStepBar bar, boolean touch) {
        // Applies the same scroll lock used for seek-bar drags, held for as long as a rotate bar
        // is touched.
        viewGroup.requestDisallowInterceptTouchEvent(touch);
    }
}
