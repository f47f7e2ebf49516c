/*
 * Binds the full player screen to AudioController. initViews wires the controls and adds
 * MusicPlayFragment on a fresh start. It then calls the four player callbacks itself, so the
 * title, times, seek bar, play/pause state and mode icon start from the controller's current
 * state; the same callbacks keep them current afterwards. Seek bar events go to
 * PlayProgressBinder, which shares the seek bar and current-time view and is told when the track
 * changes. onClick turns each button into a controller call, opens a dialog or the queue screen,
 * or closes the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayProgressBinder;
import com.prisario.music.view.SeekBar;

import app.dialog3.MusicMoreDialog;
import app.dialog3.SkinDialog;
import app.dialog3.TempoDialog;
import app.music.MusicPreferences;
import app.player4.AudioController;
import app.ui.fragment.FullLyricFragment;
import app.ui.fragment.LrcGuideFragment;
import app.ui.fragment.MusicPlayFragment;
import helper.TimeFormatter;
import playmode.ModeStyleUtil;
import util.ObjectUtils;

/**
 * The full player: MusicPlayFragment (the cover pager and the lyric page) between the title of
 * the playing track and the playback controls (seek bar, play mode, previous, play/pause, next,
 * queue), with the speed, skin and more buttons by the title. It follows the player through the
 * BaseActivity callbacks.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView playModeView;
    private ImageView playPauseView;
    /**
     * Holds the last non-null track shown. It is used to detect a change of track and is passed to
     * the more dialog.
     */
    private Music currentMusic;
    /**
     * Receives both the player's position updates and the seek bar's drag events.
     */
    private PlayProgressBinder progressBinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.music_play_title);
        artistView = view.findViewById(R.id.music_play_artist);
        currentTimeView = view.findViewById(R.id.music_play_curr_time);
        totalTimeView = view.findViewById(R.id.music_play_total_time);
        seekBar = view.findViewById(R.id.music_play_progress);
        seekBar.setOnSeekBarChangeListener(this);
        // The binder must exist before the state calls at the end of initViews, because
        // onMusicChanged and onPositionChanged both use it.
        progressBinder = new PlayProgressBinder(seekBar, currentTimeView);
        playModeView = view.findViewById(R.id.music_play_mode);
        playPauseView = view.findViewById(R.id.music_play_play_pause);
        playModeView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.music_play_close).setOnClickListener(this);
        view.findViewById(R.id.music_play_previous).setOnClickListener(this);
        view.findViewById(R.id.music_play_next).setOnClickListener(this);
        view.findViewById(R.id.music_play_queue).setOnClickListener(this);
        view.findViewById(R.id.music_play_tempo).setOnClickListener(this);
        view.findViewById(R.id.music_play_skin).setOnClickListener(this);
        view.findViewById(R.id.music_play_more).setOnClickListener(this);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_play_container, MusicPlayFragment.newInstance(), MusicPlayFragment.class.getSimpleName())
                    .commit();
            // The lyric guide shows over the cover pager the first time the player opens.
            if (MusicPreferences.getInstance().isLrcGide()) {
                // The flag is cleared before the guide is shown, so the guide appears once even if
                // the screen is left before it is dismissed.
                MusicPreferences.getInstance().setLrcGide(false);
                // The guide is added over the whole content with a back-stack entry, so back
                // removes it first.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LrcGuideFragment())
                        .addToBackStack(null).commit();
            }
        }
        // The views show the player state at once, before any callback arrives.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    /**
     * Leaves the player's pages for the full-screen lyrics; back returns to them.
     */
    public void closeMusicPlay() {
        // The lyrics go over android.R.id.content, above the whole layout, rather than into the
        // player's container.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FullLyricFragment(), FullLyricFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track leaves the screen showing the last track.
        if (music == null) {
            return;
        }
        // Only a different track is reported to the binder; a repeated call with the same track is
        // not. On the first call currentMusic is still null, so any real track counts as a change.
        if (!ObjectUtils.equals(currentMusic, music)) {
            progressBinder.onTrackChanged();
        }
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        totalTimeView.setText(TimeFormatter.formatTime(music.getDuration()));
        // The bar's range is the track duration, so its progress and the player positions share
        // one scale. For example, a duration of 180000 gives a range of 0 to 180000.
        seekBar.setMax(music.getDuration());
        // An id of -1 means nothing is queued, so there is nothing to seek.
        seekBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onPlayModeChanged() {
        playModeView.setImageResource(ModeStyleUtil.getModeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void onPositionChanged(int position) {
        progressBinder.onPositionChanged(position);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser tells the binder whether the user moved the bar or code set its progress.
        progressBinder.onProgressChanged(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The binder learns when a drag ends; a press alone does nothing here.
        progressBinder.onStopTrackingTouch();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.music_play_close) {
            finish();
        } else if (id == R.id.music_play_mode) {
            // Sets the mode that follows the current one. The icon changes when onPlayModeChanged
            // runs, not here.
            AudioController.getInstance().setPlayMode(ModeStyleUtil.getNextPlayMode(AudioController.getInstance().getPlayMode()));
        } else if (id == R.id.music_play_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.music_play_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.music_play_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.music_play_queue) {
            ActivityMusicQueue.start(this);
        } else if (id == R.id.music_play_tempo) {
            TempoDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.music_play_skin) {
            new SkinDialog().show(getSupportFragmentManager(), null);
        } else if (id == R.id.music_play_more) {
            MusicMoreDialog.newInstance(currentMusic).show(getSupportFragmentManager(), null);
        }
    }
}
