/*
 * Abstract fragment for the main playback controls: title, artist, album art, a seek bar with
 * elapsed and total time, and previous, play/pause and next buttons. onViewReady binds the views
 * and wires the clicks, lets subclasses add their own setup, then syncs play state and the
 * playlist. Playback callbacks update the views; the seek bar's maximum is the track duration, so
 * positions map straight to progress, and user drags seek through AudioController. applyTheme
 * colors the tagged views according to their styler name.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import androidx.core.widget.ImageViewCompat;

import app.dialog2.BaseThemeFragment;
import app.player4.AudioController;
import helper.TimeFormatter;
import skin.ColorUtils;
import skin.Theme;
import skin.ThemeManager;
import util.DrawableUtils;
import util.ViewUtils;

public abstract class BaseMainControlFragment extends BaseThemeFragment implements View.OnClickListener, SeekBar.SeekBarListener {
    /**
     * Last non-null track passed to onMusicChanged. It stays null until the first one arrives, and
     * while null, onPositionChanged shows zeros.
     */
    protected Music musicField;
    protected TextView titleView;
    protected TextView artistView;
    protected ImageView albumImage;
    protected SeekBar seekBar;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected ImageView previousButton;
    protected ImageView playPauseButton;
    protected ImageView nextButton;
    /**
     * leftButton's selected state mirrors the track's favorite flag. rightButton is bound here but
     * not otherwise used in this class.
     */
    protected ImageView leftButton;
    protected ImageView rightButton;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {

        // The lookups must come before setupViews and the sync calls below, all of which use these
        // fields.
        seekBar =  view.findViewById(R.id.main_control_progress);
        seekBar.setOnSeekBarChangeListener(this);
        albumImage = view.findViewById(R.id.main_control_album);
        leftButton = view.findViewById(R.id.main_control_left);
        rightButton = view.findViewById(R.id.main_control_right);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        currentTimeView = view.findViewById(R.id.main_control_curr_time);
        totalTimeView = view.findViewById(R.id.main_control_total_time);
        previousButton = view.findViewById(R.id.main_control_previous);
        nextButton = view.findViewById(R.id.main_control_next);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        // Returning true consumes every touch that reaches the root view, so those touches are not
        // handled further.
        view.setOnTouchListener((v, event) -> true);

        setupViews();
        // Initial sync with the player, so the controls are right before any playback callback
        // arrives.
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPlayListChanged();
    }

    protected abstract void setupViews();


    /**
     * Both tracking callbacks are empty; seeking happens live in onProgressChanged for each change
     * the user makes.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music newMusic) {
        if (newMusic != null) {
            // Max equals duration, so the values given to onPositionChanged are used directly as
            // progress and share the units passed to TimeFormatter.
            seekBar.setMax(newMusic.getDuration());
            totalTimeView.setText(TimeFormatter.formatTime(newMusic.getDuration()));
            // For an invalid track the bar is disabled and reset to 0, but title, artist and total
            // time are still shown.
            if (!newMusic.isValid()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
            } else {
                seekBar.setEnabled(true);
            }
            leftButton.setSelected(newMusic.isFavorite());
            titleView.setText(newMusic.getTitle());
            artistView.setText(newMusic.getArtist());

            // musicField is stored only after the views are updated. onProgressChanged and
            // onPositionChanged read it to decide whether seeking or showing progress is allowed.
            musicField = newMusic;
            updateExtraViews(newMusic);
        }
    }

    protected abstract void updateExtraViews(Music music);

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    /**
     * Walks up the parent chain from contentView and collapses the first sliding panel it finds.
     * If none exists, it does nothing.
     */
    protected void collapsePanel() {
        View view = contentView;
        while (view != null) {
            if (view instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view).collapse();
                return;
            }
            ViewParent parent = view.getParent();
            view = (parent instanceof View ? (View) parent : null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for user drags on a track whose id is not -1. The setProgress calls in this
        // class report fromUser as false, so they do not trigger a seek.
        if (fromUser && musicField != null && musicField.getId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onPositionChanged(int index) {
        // With no track or an invalid one, the bar resets to 0 of 100 and the elapsed time reads
        // zero.
        if (musicField == null || !musicField.isValid()) {
            seekBar.setProgress(0);
            seekBar.setMax(100);
            currentTimeView.setText(TimeFormatter.formatTime(0L));
        } else {
            // The thumb is not moved while the bar is pressed, so playback updates don't fight the
            // user's drag; the time text still updates.
            if (!seekBar.isPressed()) {
                seekBar.setProgress(index);
            }
            currentTimeView.setText(TimeFormatter.formatTime(index));
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object styler, View view) {
        // Every matched tag returns true to mark the view as handled; unknown tags fall through to
        // the superclass.
        if ("itemTextColor".equals(styler)) {
            int itemTextColor = ColorUtils.getTextColor(isDarkTheme(theme));
            if (view instanceof TextView)
                ((TextView) view).setTextColor(itemTextColor);
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(itemTextColor));
                // A ripple background is added only to clickable image views.
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, ColorUtils.getPressedColor(isDarkTheme(theme))));
                }
            }
            return true;
        } else if ("itemTextExtraColor".equals(styler)) {
            int textExtraColor = ColorUtils.getItemTextExtraColor(isDarkTheme(theme));
            if (view instanceof TextView)
                ((TextView) view).setTextColor(textExtraColor);
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(textExtraColor));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, ColorUtils.getPressedColor(isDarkTheme(theme))));
                }
            }
            return true;
        } else if ("bottomRootLayout".equals(styler)) {
            view.setBackgroundColor(getBottomBackgroundColor(theme));
            return true;
        } else if ("seekBar".equals(styler)) {
            if (view instanceof SeekBar) {
                // Track and thumb colors depend on isDarkTheme, while the progress fill always
                // uses the theme color.
                int color1 = isDarkTheme(theme) ? 0x1a000000 : 0x33ffffff;
                int color2 = isDarkTheme(theme) ? theme.getThemeColor() : Color.WHITE;
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(color1, theme.getThemeColor(), 4));
                seekBar.setThumbColor(color2);
            }
            return true;
        } else if ("favoriteIcon".equals(styler)) {
            int itemTextColor = ColorUtils.getTextColor(isDarkTheme(theme));
            // Casts without checking, so this tag must only be placed on an ImageView. The tint is
            // a two-color state list built from the text color and a fixed second color.
            ImageViewCompat.setImageTintList((ImageView) view, util.ColorUtils.createColorStateList(itemTextColor, 0xffff5a5a));
            if (view.isClickable()) {
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, ColorUtils.getPressedColor(isDarkTheme(theme))));
            }
            return true;
        }
        return super.applyTheme(theme, styler, view);
    }

    /**
     * Fixed default color that subclasses may override.
     */
    protected int getBottomBackgroundColor(Theme theme) {
        return 0x33000000;
    }

    protected boolean isDarkTheme(Theme theme) {
        return theme.isLightTheme();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any other clicked view, such as the album art, title or artist, opens MusicPlayActivity.
        switch (v.getId()) {
            case R.id.main_control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.main_control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.main_control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.main_control_back:
                collapsePanel();
                break;
            default:
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the position on resume, so the bar and time are current as soon as the
        // fragment is visible again.
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void applyTheme(Theme theme) {
        // Passes this fragment as the handler, so the three-argument applyTheme above styles each
        // tagged view.
        ThemeManager.getInstance().applyTheme(contentView, theme, this);
    }
}
