/*
 * Builds the in-player menu: brightness and volume seek bars, single-select groups for the sleep
 * timer and display ratio, and a grid of ten action tiles. inflateMenu inflates a landscape or
 * portrait layout into the content view, wires every listener to this fragment and loads the
 * current values. It runs when the view is ready and again on each configuration change, but only
 * rebuilds when the orientation differs from the last one. User input goes straight to the shared
 * FloatingConfig, VolumeController, VideoController and SleepTimer singletons and to the hosting
 * VideoPlayActivity. Each tile's meaning comes from its position, which indexes the title and icon
 * arrays and selects the branch in the holder's click handler.
 */
package app.video.list;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoActivityEqualizer;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.view.SingleSelectGroup;

import app.sheet.BaseFragment;
import util.ScreenUtil;
import app.dialog.DeleteMediaDialog;
import app.display.BrightnessUtil;
import app.equalizer.VolumeController;
import language.LanguageHelper;
import playmode.ModeStyleUtil;
import playmode.PlayMode;
import app.music.DialogFactory;
import app.music.MusicPreferences;
import app.playback.FloatingConfig;
import app.playback.SleepTimer;
import app.playback.VideoController;
import app.player.MediaList;
import app.player.SurfaceOutput;
import app.storage.VideoHelper;
import app.theme.ThemeHelper;
import volume.VolumeState;

import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.ListDialog;

import skin.Theme;
import skin.ThemeManager;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerMenuFragment extends BaseFragment implements View.OnClickListener, SeekBar.SeekBarListener, SingleSelectGroup.SingleSelectListener {
    /**
     * Static final, so the maximum is read once, when the class is initialized, and every instance
     * uses that value.
     */
    private static final int maxVolume = FloatingConfig.getInstance().getMaxVolume();
    private RecyclerView recyclerView;
    private ScrollView scrollView;
    private MoreAdapter moreAdapter;
    /**
     * Must match the lengths of menuTitles and menuIcons, because bind indexes both arrays by
     * adapter position. Landscape lays the 10 tiles out in one row of 10 columns; portrait uses 5
     * columns, giving two rows.
     */
    private final int moreItemCount = 10;
    /**
     * Array order fixes each tile's position, and those positions are hard-coded in bind and
     * onClick: 0 audio-only, 1 subtitle, 2 night mode, 3 equalizer, 4 loop mode, 5 A-B repeat, 6
     * audio track, 7 mirror, 8 delete, 9 share.
     */
    private final int[] menuTitles = {R.string.video_player_audio_text,
            R.string.video_subtitle,
            R.string.video_slidingmenu_theme_night,
            R.string.equalizer,
            R.string.video_player_loop_text,
            R.string.video_player_ab_repeat,
            R.string.video_player_select_audio_text,
            R.string.video_cl_mirror,
            R.string.video_delete,
            R.string.share};
    /**
     * Icons in the same position order as menuTitles.
     */
    private final int[] menuIcons = {R.drawable.video_ic_player_audio,
            R.drawable.video_vector_subtitle,
            R.drawable.video_ic_player_night_mode,
            R.drawable.video_vector_left_eq,
            R.drawable.video_ic_player_loop,
            R.drawable.video_ic_player_ab_repeat,
            R.drawable.video_ic_player_select_audio,
            R.drawable.video_ic_player_mirror,
            R.drawable.video_ic_player_delete,
            R.drawable.vector_editor_share};
    private SeekBar voiceSeekBar, brightnessSeekBar;
    private SingleSelectGroup sleepGroup, ratioGroup;
    /**
     * Starts at -1, which is not one of the Configuration orientation constants, so the first
     * inflateMenu call always builds the layout.
     */
    private int lastOrientation = -1;
    /**
     * Integer division, so a maximum of 100 gives a step of 6. Any maximum under 15 gives 0, which
     * inflateMenu raises to 1 so adjustVoice still moves the bar.
     */
    private int volumeStep = maxVolume / 15;

    private void inflateMenu(int orientation) {
        ViewGroup viewGroup = (ViewGroup) contentView;
        // Before the content view exists there is nothing to inflate into. With an unchanged
        // orientation the existing views and listeners are kept as they are.
        if (viewGroup == null || lastOrientation == orientation)
            return;
        if (volumeStep < 1)
            volumeStep = 1;
        lastOrientation = orientation;
        // The old layout is cleared first. inflate with a non-null root attaches the new layout
        // and returns that root, so the lookups below search the freshly inflated views.
        viewGroup.removeAllViews();
        boolean landscape = lastOrientation == Configuration.ORIENTATION_LANDSCAPE;
        int layoutId = landscape ? R.layout.video_layout_player_menu_landscape : R.layout.video_layout_player_menu_protrait;
        View layout = ((BaseActivity) activity).getLayoutInflater().inflate(layoutId, viewGroup);
        scrollView = layout.findViewById(R.id.id_scroll_view);
        layout.findViewById(R.id.more_root_view).setOnClickListener(this);
        layout.findViewById(R.id.more_view).setOnClickListener(this);
        recyclerView = layout.findViewById(R.id.recycler_player_more);
        moreAdapter = new MoreAdapter();
        // The adapter and layout manager are recreated on every rebuild, so the grid's column
        // count follows the new orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, landscape ? moreItemCount : moreItemCount / 2, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(moreAdapter);
        brightnessSeekBar = layout.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        voiceSeekBar = layout.findViewById(R.id.voice_seekbar);
        voiceSeekBar.setOnSeekBarChangeListener(this);
        sleepGroup = layout.findViewById(R.id.player_sleep_group);
        sleepGroup.setOnSingleSelectListener(this);
        ratioGroup = layout.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);

        // The upper half of the voice bar is used for volume boost.
        voiceSeekBar.setMax(2 * FloatingConfig.getInstance().getMaxVolume());
        // The max is doubled before the progress is set, so a boosted position above maxVolume
        // lies within the bar's range.
        setVoiceProgress(VolumeState.fromVolume(FloatingConfig.getInstance().getVolume()));
        // Brightness is a fraction scaled to the bar. For example, 0.5 with a max of 100 gives
        // progress 50, with the fraction truncated.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * BrightnessUtil.getBrightness(activity)));
        sleepGroup.setSelectIndex(getSleepSelectIndex());
        ratioGroup.setSelectIndex(getPlayActivity().getDisplayMode());
    }

    private VideoPlayActivity getPlayActivity() {
        return (VideoPlayActivity) activity;
    }

    /**
     * Maps the running timers to a sleep-group index. The VideoController timer is checked first
     * and always wins with index 4. Otherwise remaining minutes of 10, 30 and 60 map to indexes 1
     * to 3, zero or less maps to index 0 (off), and any other value, such as 45, maps to custom
     * index 5. These indexes match the branches in onItemSelected.
     */
    private int getSleepSelectIndex() {
        if (VideoController.getInstance().isSleepTimerSet())
            return 4;
        int min = SleepTimer.getInstance().getRemainingMinutes();
        if (min == 10) {
            return 1;
        } else if (min == 30) {
            return 2;
        } else if (min == 60) {
            return 3;
        } else if (min <= 0) {
            return 0;
        } else {
            // Custom time
            return 5;
        }
    }

    @Override
    protected void onViewReady(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The first inflation uses the activity's current orientation. Later rebuilds come from
        // onConfigurationChanged.
        inflateMenu(((BaseActivity) activity).getResources().getConfiguration().orientation);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a seek bar is dragged the scroll view may not intercept touches, and when the
        // drag stops it may again.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are applied. Progress set from code, as in inflateMenu and setVoiceProgress,
        // is not written back to the settings.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.brightness_seekbar:
                    BrightnessUtil.setBrightness(activity, (float) progress / seekBar.getMax());
                    break;
                case R.id.voice_seekbar:
                    // Above the midpoint, volume stays at its maximum and the excess becomes the
                    // boost fraction. With maxVolume 100, progress 150 sets volume 100 and boost
                    // 0.5 with boost enabled; progress 80 sets volume 80 and clears and disables
                    // the boost.
                    if (progress > maxVolume) {
                        FloatingConfig.getInstance().setVolume(maxVolume);
                        VolumeController.getInstance().setBoostLevel((float) (progress - maxVolume) / maxVolume, true);
                        VolumeController.getInstance().setBoostEnabled(true, true);
                    } else {
                        FloatingConfig.getInstance().setVolume(progress);
                        VolumeController.getInstance().setBoostLevel(0, true);
                        VolumeController.getInstance().setBoostEnabled(false, true);
                    }
                    break;
            }
        }
    }

    /**
     * Custom sleep time dialog with dark colours and the ThemeHelper's view as content. Only OK
     * has a listener, so cancelling leaves the timer and the group's selection unchanged.
     */
    private void showSleepTimeDialog() {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        ThemeHelper themeHelper = new ThemeHelper(activity);
        builder.background = DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(activity, 12), 0xff262626);
        builder.titleColor = 0xffffffff;
        builder.buttonBackground = DrawableUtils.createRoundSelector(0x0dffffff, 0x33ffffff, 1000);
        builder.buttonColor = 0xccffffff;
        builder.contentView = themeHelper.getView();
        builder.title = ((BaseActivity) activity).getString(R.string.video_player_sleep_select_time_title);
        builder.positiveText = ((BaseActivity) activity).getString(R.string.ok);
        builder.negativeText = ((BaseActivity) activity).getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remaining time in whole minutes, truncated. An end time 90.5 minutes away gives
                // 90.
                int minute = (int) ((themeHelper.getEndTimeMillis() - System.currentTimeMillis()) / 1000 / 60);
                sleepGroup.setSelectIndex(5);
                // Same reset as the preset choices in onItemSelected: clear the after-timer
                // operation and play-to-end flag, and cancel the controller's timer, before
                // starting the minute timer.
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                VideoController.getInstance().cancelSleepTimer();
                SleepTimer.getInstance().startTimer(activity, minute);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    @Override
    public boolean onItemIntercept(ViewGroup viewGroup, View view, int pos) {
        // Returns true for the custom entry at index 5. The index is set only by the dialog's OK
        // handler, not by this tap.
        if (sleepGroup == viewGroup && pos == 5) {
            showSleepTimeDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(ViewGroup viewGroup, View view, int pos) {
        switch (viewGroup.getId()) {
            case R.id.player_sleep_group:
                // Every sleep choice first clears the after-timer operation, the play-to-end flag
                // and the controller's sleep timer. Each preset then starts its own timer.
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                VideoController.getInstance().cancelSleepTimer();
                if (pos == 0) {
                    // Index 0 starts a zero-minute timer, which getSleepSelectIndex reads back as
                    // index 0 through its min <= 0 branch.
                    SleepTimer.getInstance().startTimer(activity, 0);
                } else if (pos == 1) {
                    SleepTimer.getInstance().startTimer(activity, 10);
                } else if (pos == 2) {
                    SleepTimer.getInstance().startTimer(activity, 30);
                } else if (pos == 3) {
                    SleepTimer.getInstance().startTimer(activity, 60);
                } else if (pos == 4) {
                    if (!VideoController.getInstance().isPlaying()) {
                        getPlayActivity().refreshOverlayProgress();
                    }
                    // Index 4 starts no minute timer. It cancels SleepTimer's sleep and shows the
                    // end-of-playback toast, refreshing the overlay first when nothing is playing.
                    SleepTimer.getInstance().cancelSleep();
                    ToastUtil.show(activity, R.string.video_player_sleep_the_end_toast_text);
                }
                break;
            case R.id.player_ratio_group:
                // Index 8 of the ratio group is never passed to applyDisplayMode; any other index
                // is applied directly as the display mode.
                if (pos != 8) {
                    getPlayActivity().applyDisplayMode(pos, true, false);
                }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Theme hook keyed on view tags. It returns true when it styled the view and false so
        // other views fall through.
        if ("themeSelectItem".equals(tag)) {
            if (view instanceof ImageView) {
                // Selectable items get a three-colour state list of white, the theme colour and
                // grey, for both icons and text.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(0xffffffff, theme.getThemeColor(), 0xff808080));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(0xffffffff, theme.getThemeColor(), 0xff808080));
            }
            return true;
        } else if ("seekBar".equals(tag) && view instanceof SeekBar) {
            int cor = DensityUtil.dp2px(view.getContext(), 8);
            // The voice bar gets a dual progress drawable and a two-colour thumb list, matching
            // its normal and boost halves. Other seek bars use only the theme colour.
            if (view == voiceSeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createDualProgressDrawable(0x80ffffff, 0xffff5b38, theme.getThemeColor(), cor));
                ((SeekBar) view).setThumbColor(ColorUtils.createColorStateList(theme.getThemeColor(), 0xffff5b38));
            } else {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, theme.getThemeColor(), cor));
                ((SeekBar) view).setThumbColor(ColorStateList.valueOf(theme.getThemeColor()));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the backdrop or the more view closes the menu through the activity's back
            // handling.
            case R.id.more_view:
            case R.id.more_root_view:
                ((BaseActivity) activity).onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the views are new, so the theme is applied again. This also happens
        // when the orientation is unchanged and inflateMenu returns early.
        inflateMenu(newConfig.orientation);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_layout_player_menu;
    }

    /**
     * Requires voiceSeekBar, so it must run after inflateMenu. At full volume the position
     * includes the current boost: maxVolume 100 with boost 0.3 gives 130. Below full volume the
     * position is the volume itself.
     */
    public void setVoiceProgress(VolumeState volumeState) {
        if (volumeState.getProgress() == maxVolume) {
            voiceSeekBar.setProgress(maxVolume + (int) (VolumeController.getInstance().getBoostLevel() * maxVolume));
        } else
            voiceSeekBar.setProgress(volumeState.getProgress());

    }

    public void adjustVoice(boolean up) {
        // Each press moves the bar by volumeStep; for example, with a step of 6, progress 100 goes
        // to 106.
        int lastProgress = voiceSeekBar.getProgress();
        // The step can push progress past 0 or past 2 * maxVolume; the bar keeps it within them.
        int progress = up ? lastProgress + volumeStep : lastProgress - volumeStep;
        voiceSeekBar.setProgress(progress);
        // setProgress is not a user change, so the listener is called directly with fromUser set
        // to true to apply the bar's volume and boost.
        onProgressChanged(voiceSeekBar, voiceSeekBar.getProgress(), true);
    }

    /**
     * Fixed-size adapter whose items are identified only by position.
     */
    public class MoreAdapter extends RecyclerView.Adapter {

        public void bindItem(MoreViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.video_layout_item_player_more, parent, false);
            return new MoreViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return moreItemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MoreViewHolder) holder, position);
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        /**
         * The bound position, used by onClick to pick the action.
         */
        int position;
        AppCompatImageView imageView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_player_more_item);
            titleText = itemView.findViewById(R.id.text_player_more_item);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the default title and icon for the position, then overrides the items that show
         * state. Night mode (2), A-B repeat (5) and mirror (7) turn the theme colour when active
         * and white otherwise; loop (4) shows the current play mode's title and icon. Other
         * positions get no colour change.
         */
        void bind(int pos) {
            this.position = pos;
            imageView.setImageResource(menuIcons[position]);
            titleText.setText(menuTitles[position]);
            if (pos == 2) {
                titleText.setTextColor(getPlayActivity().isNightModeCoverVisible() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff);
                imageView.setColorFilter(new LightingColorFilter(getPlayActivity().isNightModeCoverVisible() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff, 1));
            }
            if (pos == 4) {
                titleText.setText(ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
                imageView.setImageResource(ModeStyleUtil.getModeIcon(VideoController.getInstance().getMode()));
            }
            if (pos == 5) {
                titleText.setTextColor(VideoController.getInstance().isAbLoopEnabled() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff);
                imageView.setColorFilter(new LightingColorFilter(VideoController.getInstance().isAbLoopEnabled() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff, 1));
            }
            if (pos == 7) {
                titleText.setTextColor(getPlayActivity().isFlipped() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff);
                imageView.setColorFilter(new LightingColorFilter(getPlayActivity().isFlipped() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xffffffff, 1));
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the bound position. Stateful tiles call notifyItemChanged so bind can
            // redraw their highlight.
            switch (position) {
                case 0:
                    // Audio-only playback: refused with a toast when the audio is unsupported.
                    // Otherwise output switches to no surface and playback starts if it was not
                    // already running.
                    if (VideoController.getInstance().isAudioUnsupported()) {
                        ToastUtil.show(activity, R.string.video_unsupport_media_file);
                        return;
                    }
                    VideoController.getInstance().applyPlayerState(SurfaceOutput.createNoSurface());
                    if (VideoController.getInstance().isPlaying()) {
                        return;
                    }
                    VideoController.getInstance().playOrToggle();
                    break;
                case 4:
                    // Advances to the next play mode, persists it, and toasts the title read back
                    // from the controller.
                    PlayMode mode = ModeStyleUtil.getNextPlayMode(VideoController.getInstance().getMode());
                    VideoController.getInstance().setPlayModeAndPersist(mode);
                    ToastUtil.show(activity, ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 5:
                    // When A-B repeat is on, it is switched off and the controller hidden. When it
                    // is off, the controller is shown. The tile is redrawn and the menu is closed
                    // either way.
                    if (VideoController.getInstance().isAbLoopEnabled()) {
                        VideoController.getInstance().setAbLoopEnabled(false);
                        getPlayActivity().setControllerVisible(false);
                    } else {
                        getPlayActivity().setControllerVisible(true);
                    }
                    moreAdapter.notifyItemChanged(position);
                    ((BaseActivity) activity).onBackPressed();
                    break;
                case 3:
                    // Opens the equalizer, passing whether playback is currently running.
                    VideoActivityEqualizer.start(activity, true, VideoController.getInstance().isPlaying());
                    break;
                case 7:
                    // Flips the state and mirrors the texture view with the same value, so the
                    // flag and the picture stay in step.
                    boolean flipped = !getPlayActivity().isFlipped();
                    getPlayActivity().setFlipped(flipped);
                    ScreenUtil.setMirror(getPlayActivity().getTextureView(), flipped);
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 8:
                    // Remembers whether playback was running before it is stopped, so the activity
                    // can resume after the delete dialog.
                    getPlayActivity().setResumeAfterDialog(VideoController.getInstance().isPlaying());
                    VideoController.getInstance().stopPlayback();
                    DeleteMediaDialog.newInstanceForItem(VideoController.getInstance().getCurrentItem(), false).show(
                            ((BaseActivity) activity).getSupportFragmentManager(), null);
                    break;
                case 9:
                    VideoHelper.shareMediaItem(activity, VideoController.getInstance().getCurrentItem());
                    break;
                case 2:
                    // The tile is redrawn because bind reads the night-mode cover state for its
                    // highlight.
                    getPlayActivity().toggleNightMode();
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 6:
                    ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
                    builder.title = ((BaseActivity) activity).getString(R.string.video_player_select_audio_text);
                    List<String> list = new ArrayList<>();
                    MediaList mediaList = VideoController.getInstance().getPlayerConfig();
                    int audioCount = mediaList.getAudioTrackCount();
                    // With no audio tracks a toast is shown and no dialog opens.
                    if (audioCount <= 0) {
                        ToastUtil.show(activity, getString(R.string.video_select_audio_none));
                        return;
                    }
                    for (int i = 0; i < audioCount; i++) {
                        // Labels are numbered from 1 and followed by the track's language display
                        // name, with "und" passed as the fallback. List index i matches track i.
                        list.add(((BaseActivity) activity).getString(R.string.video_select_audio_audio, (i + 1) + "") + LanguageHelper.getInstance(activity).getDisplayLanguage(mediaList.getAudioTrack(i).getLanguage(), "und"));
                    }
                    builder.items = list;
                    builder.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // All dialogs are closed, then the tapped list position is mapped to
                            // its track index and applied.
                            AlertDialogWrapper.dismissAll();
                            VideoController.getInstance().setAudioSession(mediaList.getAudioTrackIndex(position));
                        }
                    };
                    // Pre-checks the currently selected track.
                    builder.checkedIndex = mediaList.getSelectedAudioIndex();
                    ListDialog.show(activity, builder);
                    break;
                case 1:
                    // Subtitles need a current item that is a video; otherwise a toast is shown
                    // and the menu stays open.
                    if (VideoController.getInstance().getCurrentItem() == null || !VideoController.getInstance().getCurrentItem().isVideo()) {
                        ToastUtil.show(activity, R.string.video_unsupport_media_file);
                        return;
                    }
                    ((BaseActivity) activity).onBackPressed();
                    // The menu is closed before the overlay is hidden.
                    getPlayActivity().hideOverlay();
                    break;
            }
        }
    }
}
