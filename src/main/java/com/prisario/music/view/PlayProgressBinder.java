package com.prisario.music.view;

import android.widget.TextView;

import app.player4.AudioController;
import helper.TimeFormatter;

/**
 * Keeps a player screen's seek bar and current-time text in step with playback and turns the
 * user's drags on the bar into seeks. The screen passes on its track changes, position updates
 * and the bar's events.
 */
public class PlayProgressBinder {
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    /**
     * Set when the track changes while the seek bar is held, so the next user progress change is
     * ignored.
     */
    private boolean skipNextSeek;

    public PlayProgressBinder(SeekBar seekBar, TextView currentTimeView) {
        this.seekBar = seekBar;
        this.currentTimeView = currentTimeView;
    }

    /**
     * Another track is playing: the bar and the time go back to 0.
     */
    public void onTrackChanged() {
        // If the bar is held during a track change, the progress event that follows is from
        // the old drag and must not seek the new track.
        skipNextSeek = seekBar.isPressed();
        // Only taps held at the moment of the change set the skip flag.
        seekBar.setProgress(0);
        currentTimeView.setText(TimeFormatter.formatTime(0L));
    }

    /**
     * Shows the playback position.
     */
    public void onPositionChanged(int position) {
        currentTimeView.setText(TimeFormatter.formatTime(position));
        // While the user holds the bar, playback updates leave the thumb alone so they do not
        // fight the drag.
        if (!seekBar.isPressed()) {
            // The time text follows playback even while the thumb is held.
            seekBar.setProgress(position);
        }
    }

    /**
     * Seeks to a progress the user set.
     */
    public void onProgressChanged(int progress, boolean fromUser) {
        // Progress set by code is never sent back as a seek. A skipped event clears the flag, so
        // only one event is ignored.
        if (fromUser) {
            if (!skipNextSeek) {
                // Seeks on every user change during the drag, not just on release.
                AudioController.getInstance().seekTo(progress, false);
                return;
            }
            // The flag is cleared only by the one event it skipped.
            skipNextSeek = false;
        }
    }

    /**
     * Resyncs the bar with the real position after a drag, and drops any pending skip.
     */
    public void onStopTrackingTouch() {
        skipNextSeek = false;
        // After release the thumb jumps to where playback really is.
        onPositionChanged(AudioController.getInstance().getPosition());
    }
}
