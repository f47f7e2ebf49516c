/*
 * Shows a large-control player screen for the current track. initViews reads the track, the
 * playing flag, the play mode and the position from AudioController once, and the change callbacks
 * keep the views in step after that. Clicks become AudioController commands, and seek bar events
 * pass through PlayProgressBinder, which shares the seek bar and the current-time view. Entry
 * through open goes to ActivityDriveRemind first while the drive warning preference is set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayProgressBinder;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import res.DrawableLoader;

import helper.ClickAnimation;
import app.music.MusicPreferences;
import util.ScreenUtil;

import playmode.ModeStyleUtil;
import playmode.PlayMode;

import app.player4.AudioController;
import player.PlayerUtil;
import helper.TimeFormatter;

import skin.Theme;

import util.DensityUtil;
import util.DrawableUtils;
import util.ObjectUtils;
import util.ViewUtils;
import utils.WindowUtil;
import util.ColorUtils;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {
    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Last track passed to onMusicChanged; it decides whether the progress binder hears of a track
     * change and is the track the favourite button toggles.
     */
    private Music currentMusic;
    private PlayProgressBinder progressBinder;
    private ImageView playPauseView;
    private ImageView playModeView;
    private ImageView favoriteView;
    private ImageView shuffleView;

    /**
     * Wraps the loaded drawable and tints it with one colour chosen now, selectedColor when
     * selected is true and normalColor otherwise. It is not a state list, so the tint does not
     * follow later state changes and the drawable must be rebuilt, as onPlayModeChanged does.
     * Returns null when DrawableLoader finds nothing.
     */
    private Drawable createTintedDrawable(int resId, int normalColor, int selectedColor, boolean selected) {
        Drawable drawable = DrawableLoader.getDrawable(this, resId);
        if (drawable != null) {
            Drawable wrapped = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(selected ? selectedColor : normalColor));
            return wrapped;
        }
        return null;
    }

    public static void open(Context context) {
        // While the drive warning preference is on, the warning screen opens instead; its confirm
        // button clears the preference and then opens this activity.
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
            return;
        }
        AndroidUtil.start(context, ActivityDriveMode.class);
    }

    /**
     * Gives the view the same width and height, converted from dp to px; a view without layout
     * params keeps its size but still gets the padding. With size 88 and 24 on each side, 88 - 48
     * = 40 dp are left for the icon.
     */
    private void resizeButton(View view, int size, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = layoutParams.width = DensityUtil.dp2px(this, size);
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(DensityUtil.dp2px(this, left), DensityUtil.dp2px(this, top),
                DensityUtil.dp2px(this, right), DensityUtil.dp2px(this, bottom));
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseView.setSelected(playing);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.drive_mode_title);
        artistView = view.findViewById(R.id.drive_mode_artist);
        playPauseView = view.findViewById(R.id.drive_mode_play_pause);
        favoriteView = view.findViewById(R.id.drive_mode_favorite);
        playModeView = view.findViewById(R.id.drive_mode);
        shuffleView = view.findViewById(R.id.drive_mode_random);
        (seekBar = view.findViewById(R.id.drive_mode_progress)).setOnSeekBarChangeListener(this);
        currentTimeView = view.findViewById(R.id.drive_mode_curr_time);
        progressBinder = new PlayProgressBinder(seekBar, currentTimeView);
        totalTimeView = view.findViewById(R.id.drive_mode_total_time);
        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        View previousView = view.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = view.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        // Forward and backward buttons appear only when the show_forward_backward preference is
        // true, and it defaults to false.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forwardView = view.findViewById(R.id.drive_mode_forward);
            forwardView.setImageResource(PlayerUtil.getForwardIcon());
            forwardView.setOnClickListener(this);
            ImageView backwardView = view.findViewById(R.id.drive_mode_backward);
            backwardView.setImageResource(PlayerUtil.getBackwardIcon());
            backwardView.setOnClickListener(this);
        } else {
            // Without them, both buttons are hidden and previous, play/pause and next are enlarged
            // to 88 dp; previous and next are tagged so applyTheme gives them the previousView and
            // nextView styling.
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            resizeButton(previousView, 88, 24, 24, 24, 24);
            resizeButton(playPauseView, 88, 24, 24, 24, 24);
            resizeButton(nextView, 88, 24, 24, 24, 24);
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        playPauseView.setOnClickListener(this);
        playModeView.setOnClickListener(this);
        shuffleView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        // Fills the views from the controller's current state when the screen is created.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onPlayModeChanged() {
        PlayMode playMode = AudioController.getInstance().getPlayMode();
        playModeView.setImageResource(ModeStyleUtil.getModeIcon(playMode));
        // The shuffle icon is rebuilt on each mode change and takes the selected colour only when
        // the mode is a shuffle mode.
        shuffleView.setImageDrawable(createTintedDrawable(R.drawable.vector_mode_random, -2130706433, -1, playMode.isShuffle()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    public void onPositionChanged(int position) {
        progressBinder.onPositionChanged(position);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // Window settings and keep-screen-on are applied before super.parseIntent runs.
        WindowUtil.apply(this);
        ScreenUtil.setScreenOn(this, true);
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeking is left to the binder when the drag ends; starting a drag needs no action here.
        progressBinder.onStopTrackingTouch();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onMusicChanged(Music music) {
        // music must not be null, since its title is read below. The progress binder is reset only
        // when the track differs from the last one, so a repeated call for the same track keeps
        // the current progress.
        boolean sameMusic = ObjectUtils.equals(currentMusic, music);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteView.setSelected(music.isFavorite());
        if (!sameMusic) {
            progressBinder.onTrackChanged();
        }
        totalTimeView.setText(TimeFormatter.formatTime(music.getDuration()));
        // The seek bar range is the track duration, so progress values share its unit, and a track
        // with id -1 leaves the bar disabled.
        seekBar.setMax(music.getDuration());
        seekBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        progressBinder.onProgressChanged(progress, fromUser);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handles the theme tags used on this screen and returns true for each; unknown tags
        // return false here instead of going to the base class.
        if ("seekBar".equals(tag)) {
            SeekBar bar = (SeekBar) view;
            bar.setThumbColor(theme.getThemeColor());
            // Light and dark themes get different fixed track colours, while the filled part uses
            // the theme colour.
            bar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 637534208 : -2130706433,
                    theme.getThemeColor(), 20));
            return true;
        }
        if ("playPauseButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(theme.getThemeColor(), 654311423));
            return true;
        }
        if ("playFavorite".equals(tag)) {
            // Gets the default and selected favourite icons with a two-colour tint list;
            // onMusicChanged sets the view's selected state from isFavorite.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, 452984831));
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(DrawableUtils.createDrawable(this,
                    new int[]{R.drawable.vector_favourite_default_drive, R.drawable.vector_favourite_select_drive}));
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(-1, -42406));
            return true;
        }
        if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        }
        if ("imageButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        }
        // Only the previousView and nextView tags reach the code below; any other tag is reported
        // as not handled.
        if (!"previousView".equals(tag) && !"nextView".equals(tag)) {
            return false;
        }
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
        // These buttons also get a resting fill colour that differs between light and dark themes.
        ViewUtils.setBackground(view, DrawableUtils.createSelector(theme.isLightTheme() ? 436207616 : 452984831, theme.getPressedColor()));
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every case but favourite returns at once; favourite breaks out of the switch instead,
        // which has the same effect here.
        switch (view.getId()) {
            case R.id.drive_mode:
                // Sets the mode that ModeStyleUtil gives as the one after the current mode.
                AudioController.getInstance().setPlayMode(ModeStyleUtil.getNextPlayMode(AudioController.getInstance().getPlayMode()));
                return;
            case R.id.drive_mode_backward:
                AudioController.getInstance().seekBy(PlayerUtil.getBackwardOffset(), false);
                return;
            case R.id.drive_mode_close:
                onBackPressed();
                return;
            case R.id.drive_mode_favorite:
                // The click animation plays only when toggleFavorite returns true; the icon's
                // selected state is not changed here.
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    ClickAnimation.getInstance().play(view);
                }
                break;
            case R.id.drive_mode_forward:
                AudioController.getInstance().seekBy(PlayerUtil.getForwardOffset(), false);
                return;
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                return;
            case R.id.drive_mode_play_pause:
                AudioController.getInstance().playOrPause();
                return;
            case R.id.drive_mode_previous:
                AudioController.getInstance().previous();
                return;
            case R.id.drive_mode_queue:
                ActivityMusicQueue.start(this);
                return;
            case R.id.drive_mode_random:
                AudioController.getInstance().toggleShuffle();
                return;
            default:
                break;
        }
    }
}
