/*
 * Plays one media item at a time through a PlayerSource, with a PlayerState shared between the two
 * and a PlaybackController that gets this object as its control. Most commands store their value
 * in PlayerState at once and then queue a prioritized task on the executor. The tasks that reach
 * the source take the shared lock first, and play and pause take it on the calling thread. Results
 * come back as numbered messages to PlayerHandler on the main looper. The handler runs a
 * one-second progress timer while playing and forwards events to the PlayerListener.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import app.executor.PriorityExecutor;
import app.playback.FloatingConfig;
import app.playback.PlaybackController;
import app.playback.VideoController;

import app.media.PlaySettings;
import settings.SettingsManager;

import playerevent.PlayStatusEvent;
import app.event.StatusEvent;

import util.ExceptionUtils;
import util.Logger;
import util.ObjectUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayer implements PlaybackController.PlaybackControl {
    private final PlayerHandler handler;
    /**
     * Not final, because setDataSource replaces both the executor and the lock when it leaves an
     * item whose id is -7.
     */
    private PriorityExecutor executor;
    private Lock lock;
    private final PlayerState state;
    private final PlayerSource source;
    private final PlaybackController controller;
    /**
     * These two flags are reset to false by setDataSource; nothing else in this class writes them.
     */
    public boolean ended = false;
    public boolean buffering = false;

    /**
     * The handler is built before the source because the source posts its callbacks to it. The
     * controller starts with the play list from PlaySettings.
     */
    public VideoPlayer() {
        this.state = new PlayerState();
        this.handler = new PlayerHandler(this);
        this.executor = new PriorityExecutor();
        this.lock = new ReentrantLock();
        this.source = new PlayerSource(handler, state);
        this.controller = new PlaybackController(this);
        controller.setQueue(PlaySettings.getInstance().getPlayList());
    }

    /**
     * Runs on the main looper, so listener calls arrive there whichever thread posted the message.
     * playing holds the last state that message 1 produced and becomes wasPlaying for errors
     * reported with message 6.
     */
    static class PlayerHandler extends Handler {
        VideoPlayer player;
        PlayerListener listener;
        private Timer progressTimer;
        private boolean playing;

        PlayerHandler(VideoPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        /**
         * Does nothing if a timer already exists. Each second the task either seeks back to the
         * A-B loop start without reporting, when the loop is on and the position lies outside it,
         * or posts message 3 with the position. For example, with loop start 10000, end 20000 and
         * position 20500, it seeks to 10000.
         */
        private void startTimer() {
            if (Logger.enabled) {
                Log.e("VideoBassPlayer", "startTimer");
            }
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (VideoController.getInstance().isAbLoopEnabled() && (player.getPosition() > VideoController.getInstance().getAbLoopEnd() || player.getPosition() < VideoController.getInstance().getAbLoopStart())) {
                            player.seekTo(VideoController.getInstance().getAbLoopStart(), false);
                            return;
                        }
                        PlayerHandler.this.obtainMessage(3, PlayStatusEvent.create(player.getPosition())).sendToTarget();
                    }
                }, 0, 1000);
            }
        }

        /**
         * A cancelled Timer cannot be scheduled again, so it is nulled and startTimer builds a new
         * one.
         */
        private void stopTimer() {
            if (Logger.enabled) {
                Log.e("VideoBassPlayer", "stopTimer");
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        public void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.enabled) {
                Log.i("VideoBassPlayer", "handleMessage:" + msg.what);
            }
            if (msg.what == 3) {
                // progress update
                if (listener != null) {
                    listener.onPlayStatus((PlayStatusEvent) msg.obj);
                }
            } else if (msg.what == 1) {
                // play state changed: restart or stop the progress timer
                if (msg.obj instanceof Boolean) {
                    // Every sender in this class sends message 1 empty, so the flag is read from
                    // the player.
                    playing = (boolean) msg.obj;
                } else {
                    playing = player.isPlaying();
                }
                // startTimer returns early when a timer exists, so repeated messages 1 while
                // playing keep a single timer.
                if (playing) {
                    startTimer();
                } else {
                    stopTimer();
                }
                if (listener != null) {
                    listener.onPlayStateChanged(playing);
                }
            } else if (msg.what == 4) {
                // playback completed
                sendEmptyMessage(1);
                if (listener != null) {
                    listener.onStopped();
                }
            } else if (msg.what == 5) {
                if (Logger.enabled) {
                    Logger.debug("VideoBassPlayer", "onError MSG_ERROR");
                }
                if (listener != null) {
                    // Message 5 carries a ready ErrorInfo from setDataSource; message 6 below
                    // builds one from this handler's playing flag and the code in arg1. Both then
                    // report the position and send message 1.
                    listener.setVisualizer((ErrorInfo) msg.obj);
                    listener.onPlayStatus(PlayStatusEvent.create(player.getPosition()));
                }
                sendEmptyMessage(1);
            } else if (msg.what == 6) {
                if (Logger.enabled) {
                    Logger.debug("VideoBassPlayer", "onError MSG_ERROR_SYSTEM");
                }
                if (listener != null) {
                    listener.setVisualizer(ErrorInfo.create(playing, msg.arg1));
                    listener.onPlayStatus(PlayStatusEvent.create(player.getPosition()));
                }
                sendEmptyMessage(1);
            } else if (msg.what == 7) {
                // arg1 0 is sent just before a new source is loaded and becomes nextItemNeeded;
                // arg1 1 follows loading or reuse, and only then is a position reported.
                boolean nextItemNeeded = msg.arg1 == 0;
                MediaItem stateItem = (MediaItem) msg.obj;
                if (listener != null) {
                    listener.onMusicStopped(stateItem, nextItemNeeded);
                    if (!nextItemNeeded) {
                        listener.onPlayStatus(PlayStatusEvent.create(player.getPosition()));
                    }
                }
            } else if (msg.what == 2) {
                // buffering percentage
                if (listener != null) {
                    listener.onSleepTimerSet(StatusEvent.create(msg.arg1));
                }
            } else if (msg.what == 8) {
                if (listener != null) {
                    // arg1 is 1 when setDataSource was given the item already stored.
                    listener.onMusicStarted((MediaItem) msg.obj, msg.arg1 == 1);
                }
            }
        }
    }

    public void setListener(PlayerListener listener) {
        handler.setListener(listener);
    }

    public MediaItem getMediaItem() {
        return state.getMediaItem();
    }

    /**
     * Returns 0 until the source is prepared. While a seek above 0 is pending, its target is
     * reported, so seekTo(30000) makes this return 30000 until the task clears it. A pending
     * target of 0 falls through to the player's own position.
     */
    public int getPosition() {
        if (!source.isPrepared()) return 0;
        if (state.getSeekTarget() > 0) return state.getSeekTarget();
        return Math.max(0, source.getCurrentPosition());
    }

    /**
     * Stores the target before queuing so getPosition shows it at once. The priority-16 task seeks
     * only on a prepared source, clears the target whether or not it seeked, and posts the new
     * position as message 3. When playAfterSeek is set, pauseOrPlaySource runs after the lock is
     * released.
     */
    public void seekTo(int position, boolean playAfterSeek) {
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "seekTo");
        }
        state.setSeekTarget(position);
        executor.execute(new PriorityExecutor.PriorityTask(16) {

            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    if (source.isPrepared()) {
                        source.seekTo(position);
                    }
                    clearSeekTarget();
                    handler.obtainMessage(3, PlayStatusEvent.create(getPosition())).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "seek failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
                if (playAfterSeek) {
                    pauseOrPlaySource();
                }
            }
        });
    }

    /**
     * A music item makes the controller play music; any other item, or none, makes it release.
     */
    private void playSource() {
        MediaItem stateItem = state.getMediaItem();
        if (stateItem != null && stateItem.isMusic()) {
            controller.playMusic();
        } else {
            controller.release();
        }
    }

    /**
     * With floating mode on, the controller gets its floating music or video call depending on the
     * item; otherwise it is released. The source itself is not touched.
     */
    private void pauseOrPlaySource() {
        if (FloatingConfig.getInstance().isEnabled()) {
            MediaItem stateItem = state.getMediaItem();
            if (stateItem != null && stateItem.isMusic()) {
                controller.playMusicFloating();
            } else {
                controller.playVideoFloating();
            }
        } else {
            controller.release();
        }
    }

    /**
     * Resets the target to -1 unless it is exactly 0, which stays; getPosition ignores a target of
     * 0 either way.
     */
    private void clearSeekTarget() {
        if (state.getSeekTarget() != 0) {
            state.setSeekTarget(-1);
        }
    }

    /**
     * The target is recorded first. The task applies it to a video source and sends message 1 so
     * listeners refresh.
     */
    public void selectTrack(int targetTrack) {
        state.selectTrack(targetTrack);
        executor.execute(new PriorityExecutor.PriorityTask(-1) {

            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    source.selectTrack();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "setDisplay failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * A null item or empty path becomes a stop that clears the position. Otherwise the seek target
     * and A-B loop are cleared, the item is stored, and a priority-64 task runs. It reuses the
     * source when it is prepared and the item is the same, and otherwise loads the new item. On
     * reuse, startable 2 calls playSource if playing and pauseOrPlaySource if not; 1 acts only on
     * a paused source; 0 only rewinds, and only under resume mode 1.
     */
    public void setDataSource(MediaItem itemToPlay, int startable) {
        if (itemToPlay == null || TextUtils.isEmpty(itemToPlay.getPath())) {
            stop(true, null);
            return;
        }
        clearSeekTarget();
        VideoController.getInstance().setAbLoopEnabled(false);
        // Compared before the state is updated, so same is true only when the new item equals the
        // one already stored.
        boolean same = ObjectUtils.equals(state.getMediaItem(), itemToPlay);
        // When switching away from an item whose id is -7, the source is released right away on
        // the calling thread. A new executor and lock replace the old ones, so tasks still queued
        // or running on the old ones no longer block new work.
        if (!same && state.getMediaItem() != null && state.getMediaItem().getId() == -7) {
            source.release();
            executor = new PriorityExecutor();
            lock = new ReentrantLock();
        }
        state.setMediaItem(itemToPlay);
        ended = false;
        buffering = false;
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "setDataSourceAsync operation:" + startable);
        }
        executor.execute(new PriorityExecutor.PriorityTask(64) {

            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    // Message 8 is posted before the lock is taken, so listeners hear of the item
                    // even while an earlier task still holds the lock.
                    handler.obtainMessage(8, same ? 1 : 0, 0, itemToPlay).sendToTarget();
                    taskLock.lock();
                    if (source.isPrepared() && same) {
                        if (startable == 2) {
                            if (isPlaying()) playSource();
                            else pauseOrPlaySource();
                        } else if (startable == 1 && !isPlaying()) {
                            if (SettingsManager.getInstance().getResumePlayMode() == 1) {
                                seekTo(0, false);
                            }
                            pauseOrPlaySource();
                            handler.obtainMessage(7, 1, 0, itemToPlay).sendToTarget();
                        } else if (startable == 0) {
                            if (SettingsManager.getInstance().getResumePlayMode() == 1) {
                                seekTo(0, true);
                            }
                        }
                        // If the task has been cancelled by now, the source is disposed even on
                        // the reuse path.
                        if (isCancelled()) {
                            source.dispose();
                        }
                    } else {
                        // Disposes first, so the old player is gone before message 7 with arg1 0
                        // goes out.
                        source.dispose();
                        handler.obtainMessage(7, 0, 0, itemToPlay).sendToTarget();
                        // Read before loading; a task cancelled after loading keeps the new source
                        // only for a marked item.
                        boolean marked = itemToPlay.isMarked();
                        int error = source.setDataSource(itemToPlay);
                        if (itemToPlay.isVideo() && error == 0) {
                            if (SettingsManager.getInstance().getResumePlayMode() != 1) {
                                // For video, playback resumes at getResumePosition() unless that
                                // equals getDuration(). setDataSource stores the duration in the
                                // item, so a saved position equal to the duration, meaning played
                                // to the end, restarts at 0. Play mode 1 always starts at 0.
                                seekTo(itemToPlay.getResumePosition() == itemToPlay.getDuration() ? 0 : itemToPlay.getResumePosition(), false);
                            } else {
                                seekTo(0, false);
                            }
                        }
                        // Posted whether or not loading failed.
                        handler.obtainMessage(7, 1, 0, itemToPlay).sendToTarget();
                        // An error is reported only while the task is not cancelled.
                        // removeMessages drops an earlier undelivered error, so the listener sees
                        // just this one. wasPlaying is true for startable 1 or 2; for example,
                        // startable 2 with error 5 gives ErrorInfo(true, 5).
                        if (error != 0 && !isCancelled()) {
                            handler.removeMessages(5);
                            handler.obtainMessage(5, ErrorInfo.create(startable == 1 || startable == 2, error)).sendToTarget();
                        } else if (isCancelled()) {
                            if (!marked) {
                                source.dispose();
                            }
                        } else {
                            // With startable 0, the item is loaded but pauseOrPlaySource is not
                            // called.
                            if (startable == 1 || startable == 2) {
                                pauseOrPlaySource();
                            }
                            // Checked again because the task may be cancelled while the controller
                            // call runs.
                            if (isCancelled()) {
                                source.dispose();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; the finally below releases the lock so later
                    // tasks can proceed.
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "setDataSource failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * The display is stored first, so a player created later picks it up in prepareNewPlayer. The
     * task attaches it to any current player.
     */
    public void setDisplay(VideoOutput display) {
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "setDisplay");
        }
        state.setDisplay(display);
        executor.execute(new PriorityExecutor.PriorityTask(-1) {

            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    source.attachDisplay();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "setDisplay failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * The speed is stored at once. applySpeed only takes effect while playing, and play applies
     * it again on every start.
     */
    public void setSpeed(float speed) {
        state.setSpeed(speed);
        executor.execute(new PriorityExecutor.PriorityTask(-1) {
            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    source.applySpeed();
                    // Message 1 is sent so listeners refresh their playing state after the change.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "setDisplay failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * The stored pair is multiplied by the volume scale when it is applied.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        state.setVolumes(leftVolume, rightVolume);
        executor.execute(new PriorityExecutor.PriorityTask(-1) {
            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    source.applyVolume();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "setVolume failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * Queued at priority 48 and acts only on a prepared source. It pauses if playing, sending
     * message 1, rewinds to 0 when isClearPosition is set, and posts resetRun to the main-looper
     * handler. If the source is not prepared, resetRun is not run.
     */
    public void stop(boolean isClearPosition, Runnable resetRun) {
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "stop");
        }
        clearSeekTarget();
        executor.execute(new PriorityExecutor.PriorityTask(48) {
            @Override
            public void onTaskRun() {
                final Lock taskLock = lock;
                try {
                    taskLock.lock();
                    if (source.isPrepared()) {
                        if (source.isPlaying()) {
                            source.pause();
                            handler.sendEmptyMessage(1);
                        }
                        if (isClearPosition) source.seekTo(0);
                        if (resetRun != null) handler.post(resetRun);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.enabled) {
                        Log.e("VideoBassPlayer", "stop failed:" + ExceptionUtils.getStackTrace(e));
                    }
                } finally {
                    taskLock.unlock();
                }
            }
        });
    }

    /**
     * Runs on the calling thread under the shared lock rather than through the executor. The
     * volume scale is set back to 1 before starting, so a scale lowered by setVolumeLevel is
     * undone.
     */
    @Override
    public void play() {
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "play");
        }
        clearSeekTarget();
        try {
            lock.lock();
            if (source.isPrepared() && !isPlaying()) {
                state.setVolumeScale(1f);
                source.applyVolume();
                source.play();
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("VideoBassPlayer", "play failed:" + ExceptionUtils.getStackTrace(e));
            }
            handler.sendEmptyMessage(1);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Also synchronous; a source that is not playing is left alone and no message is sent.
     */
    @Override
    public void pause() {
        if (Logger.enabled) {
            Log.e("VideoBassPlayer", "pause");
        }
        clearSeekTarget();
        try {
            lock.lock();
            if (source.isPrepared() && isPlaying()) {
                source.pause();
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            if (Logger.enabled) {
                Log.e("VideoBassPlayer", "pause failed:" + ExceptionUtils.getStackTrace(e));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Applies at once without the shared lock, since applyVolume synchronizes on the source
     * itself. For example, 0.2 with channel volumes of 1.0 gives 0.2 on each side.
     */
    @Override
    public void setVolumeLevel(float volume) {
        state.setVolumeScale(volume);
        source.applyVolume();
    }

    public MediaList getTrackInfo() {
        return state.getTrackInfo();
    }

    public VideoOutput getDisplay() {
        return state.getDisplay();
    }

    public float getSpeed() {
        return state.getSpeed();
    }

    public int getVideoHeight() {
        return source.getVideoHeight();
    }

    public int getVideoWidth() {
        return source.getVideoWidth();
    }

    /**
     * Checks the prepared state first, so a source that is preparing or released reports false
     * without asking the player.
     */
    public boolean isPlaying() {
        if (!source.isPrepared()) return false;
        return source.isPlaying();
    }

    /**
     * True only when an item is stored and the source has reached the prepared state.
     */
    public boolean isPlayable() {
        return state.getMediaItem() != null && source.isPrepared();
    }

    public boolean isPreparing() {
        return source.isPreparing();
    }

    /**
     * Queued at priority 32 without taking the lock, because playSource only calls the controller.
     */
    public void startSource() {
        clearSeekTarget();
        executor.execute(new PriorityExecutor.PriorityTask(32) {

            @Override
            public void onTaskRun() {
                playSource();
            }
        });
    }

    /**
     * Queued at 48, the same priority as stop, and also runs without the lock.
     */
    public void releaseController() {
        executor.execute(new PriorityExecutor.PriorityTask(48) {

            @Override
            public void onTaskRun() {
                controller.release();
            }
        });
    }

    /**
     * Same as startSource, but goes through pauseOrPlaySource.
     */
    public void pauseSource() {
        clearSeekTarget();
        executor.execute(new PriorityExecutor.PriorityTask(32) {

            @Override
            public void onTaskRun() {
                pauseOrPlaySource();
            }
        });
    }

}
