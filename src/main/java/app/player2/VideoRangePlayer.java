/*
 * Plays one media item on an Android MediaPlayer while keeping playback inside a millisecond
 * range, and reports state, progress, load and errors to a single listener. Every player operation
 * is queued as a PriorityExecutor task, so the public calls return at once and the work runs later
 * on the executor. Each notify method reposts itself to the main thread before it touches the
 * listener. prepare has to succeed first, because play, pause and the seeks check the prepared
 * flag and otherwise do nothing. While playing, progressHandler polls the position every 500 ms,
 * and at rangeEnd it seeks back to rangeStart and stops.
 */
package app.player2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.MediaPlayerHelper;

import util.Logger;
import util.MainHandler;

import app.executor.PriorityExecutor;

import app.playback.VideoController;

import executor.BackgroundExecutor;

import app.player4.AudioController;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
    // Polls the position while playing and stops at the end of the range
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Once playback has stopped, no message is resent, so polling ends until
            // notifyPlayStateChanged(true) starts it again.
            if (VideoRangePlayer.this.isPlaying()) {
                int position = VideoRangePlayer.this.getCurrentPosition();
                // Clamped so progress never goes past the range. For example, with rangeEnd 5000
                // and position 5120, 5000 is reported and a paused seek to rangeStart is queued.
                if (position >= VideoRangePlayer.this.rangeEnd) {
                    position = VideoRangePlayer.this.rangeEnd;
                    VideoRangePlayer.this.seekAndPlay(VideoRangePlayer.this.rangeStart, false);
                } else {
                    sendEmptyMessageDelayed(0, 500);
                }
                VideoRangePlayer.this.notifyProgress(position);
            }
        }
    };
    private PriorityExecutor executor = new PriorityExecutor();
    private MediaPlayer mediaPlayer;
    /**
     * Range bounds in milliseconds, like MediaPlayer positions. rangeStart defaults to 0, and
     * rangeEnd is set to the full duration once the item loads.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Set only by a successful prepare and cleared by release; the getters and most queued tasks
     * check it before using the player.
     */
    private boolean prepared;
    private PlaybackListener listener;

    public interface PlaybackListener {
        void onError(int errorCode);

        void onMediaLoaded(MediaItem mediaItem);

        void onPlayStateChanged(boolean playing);

        void onProgressChanged(int position);
    }

    public VideoRangePlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Drops the player reference, then reports a stopped state and the error code. The catch
     * blocks that report an error pass code 5.
     */
    private void handleError(int errorCode) {
        this.mediaPlayer = null;
        notifyPlayStateChanged(false);
        notifyError(errorCode);
    }

    private void notifyPlayStateChanged(final boolean playing) {
        if (VideoController.getInstance().isMainThread()) {
            // Any pending poll is cancelled first. A stop therefore ends polling, and a start runs
            // one poll at once instead of adding a second chain.
            this.progressHandler.removeMessages(0);
            if (playing) {
                this.progressHandler.sendEmptyMessage(0);
            }
            if (this.listener != null) {
                this.listener.onPlayStateChanged(playing);
            }
            if (playing) {
                // Only a start pauses the AudioController singleton; a stop leaves it alone.
                AudioController.getInstance().pauseWithoutSlide();
                return;
            }
            return;
        }
        // Off the main thread the call is reposted, so this method touches the handler and
        // listener on the main thread only.
        MainHandler.getInstance().post(new Runnable() {
            public void run() {
                VideoRangePlayer.this.notifyPlayStateChanged(playing);
            }
        });
    }

    private void notifyError(final int errorCode) {
        if (BackgroundExecutor.isMainThread()) {
            if (this.listener != null) {
                this.listener.onError(errorCode);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    VideoRangePlayer.this.notifyError(errorCode);
                }
            });
        }
    }

    private void notifyProgress(final int position) {
        if (VideoController.getInstance().isMainThread()) {
            if (this.listener != null) {
                this.listener.onProgressChanged(position);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    VideoRangePlayer.this.notifyProgress(position);
                }
            });
        }
    }

    private void notifyMediaLoaded(final MediaItem mediaItem) {
        if (VideoController.getInstance().isMainThread()) {
            // The listener runs before rangeEnd is updated, so getRangeEnd inside onMediaLoaded
            // still returns the previous value.
            if (this.listener != null) {
                this.listener.onMediaLoaded(mediaItem);
            }
            // Default end of range is the full duration, which prepare stored in the item.
            this.rangeEnd = mediaItem.getDuration();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    VideoRangePlayer.this.notifyMediaLoaded(mediaItem);
                }
            });
        }
    }

    public int getCurrentPosition() {
        try {
            // Returns 0 before prepare. An exception here reports error 5 and also returns 0.
            if (isPrepared()) {
                return this.mediaPlayer.getCurrentPosition();
            }
            return 0;
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            handleError(5);
            return 0;
        }
    }

    public int getRangeEnd() {
        return this.rangeEnd;
    }

    public int getRangeStart() {
        return this.rangeStart;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                return this.mediaPlayer.isPlaying();
            }
            return false;
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            handleError(5);
            return false;
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Queued seek back to rangeStart, paused, which also reports the stopped state.
        seekAndPlay(this.rangeStart, false);
    }

    /**
     * Queued at priority 2 and acts only if playing, so pausing an idle or unprepared player
     * reports nothing.
     */
    public void pause() {
        this.executor.execute(new PriorityExecutor.PriorityTask(2, new Runnable() {
            public void run() {
                try {
                    if (VideoRangePlayer.this.isPlaying()) {
                        VideoRangePlayer.this.mediaPlayer.pause();
                        VideoRangePlayer.this.notifyPlayStateChanged(false);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void play() {
        this.executor.execute(new PriorityExecutor.PriorityTask(2, new Runnable() {
            public void run() {
                try {
                    if (VideoRangePlayer.this.isPrepared()) {
                        // Does nothing until prepare has succeeded. A start reports playing, which
                        // begins polling.
                        VideoRangePlayer.this.mediaPlayer.start();
                        VideoRangePlayer.this.notifyPlayStateChanged(true);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void prepare(final MediaItem mediaItem) {
        // On success, the duration, width and height are written into the item before prepared is
        // set and the listener hears of the load.
        this.executor.execute(new PriorityExecutor.PriorityTask(1, new Runnable() {
            public void run() {
                try {
                    // A non-zero result from setDataSource is passed to the listener as the error
                    // code.
                    int source = MediaPlayerHelper.setDataSource(VideoRangePlayer.this.mediaPlayer, mediaItem);
                    if (source == 0) {
                        VideoRangePlayer.this.mediaPlayer.prepare();
                        // The duration in ms is stored in the item and later read back as
                        // rangeEnd.
                        mediaItem.setDuration(VideoRangePlayer.this.mediaPlayer.getDuration());
                        mediaItem.setWidth(VideoRangePlayer.this.mediaPlayer.getVideoWidth());
                        mediaItem.setHeight(VideoRangePlayer.this.mediaPlayer.getVideoHeight());
                        VideoRangePlayer.this.prepared = true;
                        VideoRangePlayer.this.notifyMediaLoaded(mediaItem);
                        return;
                    }
                    VideoRangePlayer.this.handleError(source);
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void release() {
        // Cleared on the calling thread before the task is queued, so getters and any later task
        // that checks the flag treat the player as unprepared at once.
        this.prepared = false;
        this.executor.execute(new PriorityExecutor.PriorityTask(1, new Runnable() {
            public void run() {
                try {
                    VideoRangePlayer.this.pause();
                    // An exception here is only logged; no error reaches the listener.
                    VideoRangePlayer.this.mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                }
            }
        }));
    }

    /**
     * Pauses before seeking; play chooses whether playback resumes and is what listeners are told.
     */
    public void seekAndPlay(final int position, final boolean play) {
        this.executor.execute(new PriorityExecutor.PriorityTask(3, new Runnable() {
            public void run() {
                try {
                    if (VideoRangePlayer.this.isPrepared()) {
                        if (VideoRangePlayer.this.isPlaying()) {
                            VideoRangePlayer.this.mediaPlayer.pause();
                        }
                        VideoRangePlayer.this.mediaPlayer.seekTo(position);
                        if (play) {
                            VideoRangePlayer.this.mediaPlayer.start();
                        }
                        // Reports the requested state even if the player was already in it, which
                        // restarts or stops polling.
                        VideoRangePlayer.this.notifyPlayStateChanged(play);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void seekTo(final int position) {
        // The pause is queued ahead of the seek, and unlike seekAndPlay, playback stays paused
        // afterwards.
        pause();
        this.executor.execute(new PriorityExecutor.PriorityTask(3, new Runnable() {
            public void run() {
                try {
                    if (VideoRangePlayer.this.isPrepared()) {
                        VideoRangePlayer.this.mediaPlayer.seekTo(position);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void setDisplay(final SurfaceHolder surfaceHolder) {
        // Priority -1 and no prepared check, so the surface can be set whether or not prepare has
        // run. A failure reports error 5 without logging.
        this.executor.execute(new PriorityExecutor.PriorityTask(-1, new Runnable() {
            public void run() {
                try {
                    VideoRangePlayer.this.mediaPlayer.setDisplay(surfaceHolder);
                } catch (Exception e) {
                    VideoRangePlayer.this.handleError(5);
                }
            }
        }));
    }

    public void setListener(PlaybackListener playbackListener) {
        this.listener = playbackListener;
    }

    public void setRangeEnd(int rangeEnd) {
        // Only stored; the poll loop compares the position against it on its next tick.
        this.rangeEnd = rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        // Seeks while paused and reports the new start as progress without waiting for the queued
        // seek to run.
        seekTo(rangeStart);
        notifyProgress(rangeStart);
    }

    public void togglePlayPause() {
        // Decided on the calling thread from the current state, so queued play or pause tasks that
        // have not yet run are not taken into account.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }
}
