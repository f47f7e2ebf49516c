/*
 * Wraps an ExoPlayerCore engine in a playback API and reports to a single PlaybackListener through
 * a main-looper handler using integer message codes. Public calls such as playNext, seekTo,
 * stopNow and suspend set the engine's play-on-prepare flag and the shared PlaybackState, then
 * start a VolumeFader fade-in or fade-out. The fader calls back into onFadeStart, onFadeStop and
 * onVolumeChanged, which move to the main thread before touching the engine. onPrepared,
 * onMusicChanged and onError ignore events for any music other than the current one and turn the
 * rest into handler messages. While playing, the handler runs a one-second progress tick on the
 * executor's handler.
 */
package app.player3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.music.MusicPreferences;
import app.player4.DurationFormatter;
import app.player4.ServiceManager;
import app.player4.VolumeFader;
import audio.AudioSessionManager;
import com.prisario.music.entity.Music;
import effect.Volume;
import effect.VolumeAction;
import player.priority.PriorityRunnable;
import player.priority.PriorityThreadPool;
import executor.BackgroundExecutor;
import task.BackgroundTasks;
import util.BitFlags;
import util.Logger;
import util.MainHandler;
import util.MusicAction;
import util.ObjectUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements VolumeFader.FadeCallback, PlaybackCallback {

    /**
     * Shared state for the current music, a pending position, the duration and a ready flag; a
     * pending position other than -1 takes precedence over the engine's own position in
     * getCurrentPosition.
     */
    private final PlaybackState queue = new PlaybackState();
    private static final String TAG = "BassPlayer";
    private final BassPlayer.PlayerHandler handler;
    /**
     * Runs its fades on the executor's handler and reports back to this object through the
     * FadeCallback methods.
     */
    private final VolumeFader session;
    /**
     * Reused for every onVolumeChanged call, which overwrites its level before applying it to the
     * engine; it starts at full volume (1.0).
     */
    private final Volume volume = new Volume(1.0F);
    private final PlaybackController engine = new ExoPlayerCore();
    private final PriorityThreadPool executor;
    private static final Lock lock = new ReentrantLock();

    /**
     * The engine callback is set before anything else so no engine event is missed, and the
     * executor must exist before the handler and the fader, because both are built on its handler.
     */
    public BassPlayer() {
        engine.setCallback(this);

        MusicPreferences preferences = MusicPreferences.getInstance();
        engine.setSpeedAndPitch(preferences.getSpeed(), preferences.getPitch());

        engine.applyVolumeRule(new VolumeAction());
        executor = new PriorityThreadPool();
        handler = new PlayerHandler(this, executor.getHandler());
        session = new VolumeFader(executor.getHandler(), this);
    }

    /**
     * Pausing goes through the fader rather than calling engine.pause directly.
     */
    private void fadeOut() {
        session.startFadeOut();
    }

    @Override
    public void onFadeStart() {
        if (Logger.enabled)
            Log.e("BassPlayer", "play");
        // Engine calls are made only on the main thread. Otherwise the same callback is reposted to
        // the main handler and runs there.
        if (BackgroundExecutor.isMainThread()) {
            try {
                // Message 1 is sent only when play() reports success and the engine is actually
                // playing; on an exception it is sent anyway so the listener re-reads the real
                // state.
                if (engine.play() && engine.isPlaying()) {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception ex) {
                Logger.error(TAG, ex);
                handler.sendEmptyMessage(1);
            } finally {
                // Runs whether or not the engine call threw, so a stale pending position never
                // outlives a play attempt.
                queue.resetPosition();
            }
            return;
        }
        MainHandler.getInstance().post(this::onFadeStart);
    }

    @Override
    public void onFadeStop() {
        if(Logger.enabled)
            Log.e(TAG,"pause");
        if(BackgroundExecutor.isMainThread())
        {
            try {
                engine.pause();
                // Stores the position the engine paused at against the current music's id, so it
                // can be restored later.
                saveProgress(engine.getPosition());
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
                Logger.error(TAG, e);
            } finally {
                queue.resetPosition();
            }
            return;
        }
        MainHandler.getInstance().post(this::onFadeStop);
    }

    @Override
    public void onVolumeChanged(float vol) {
        if (BackgroundExecutor.isMainThread()) {
            volume.setVolume(vol);
            engine.applyVolumeRule(volume);
            return;
        }
        // The lambda captures vol, so the level applied on the main thread is the one the fader
        // reported.
        MainHandler.getInstance().post(()->{ onVolumeChanged(vol); });
    }

    /**
     * Fade-in starts from the current position and duration only while the service is running;
     * otherwise any running fade is cancelled. The argument is not read.
     */
    private void updateSession(boolean state) {
        if (!ServiceManager.getInstance().isRunning()) {
            session.cancel();
        } else {
            session.startFadeIn(getCurrentPosition(),getDuration());
        }
    }

    @Override
    public void onError(Music music, int status) {
        if (Logger.enabled)
            Log.v(getClass().getSimpleName(), "onPlayCompleted:" + music.getPath() + " error:" + status);
        // Message 2 carries the duration in both args; the handler ignores arg1 and recomputes the
        // position itself. Message 3 then carries a CompleteInfo whose "playing" value is the
        // play-on-prepare flag and whose repeating field is the fader's fade-disabled flag. A
        // status of 0 yields hasError() false.
        if (ObjectUtils.equals(music, queue.getMusic()))
            {handler.obtainMessage(2, music.getDuration(), music.getDuration()).sendToTarget();
            CompleteInfo data = CompleteInfo.create(music, engine.isPlayOnPrepare(), this.session.isFadeDisabled(), status);
            handler.obtainMessage(3, data).sendToTarget();
        }
    }

    @Override
    public void onReady() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPrepared(Music music, int duration) {
        if (ObjectUtils.equals(music, queue.getMusic())) {
            queue.setDuration(duration);
            // obtainMessage(what, obj) leaves arg1 and arg2 at 0, so the listener's follow-up
            // onProgressChanged in message 4 reports 0 of 0.
            handler.obtainMessage(4, music).sendToTarget();
            queue.setReady(false);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        if (ObjectUtils.equals(music, queue.getMusic())) {
            engine.applyVolumeRule(action -> true);
            // Clearing the pending position makes getCurrentPosition read the engine from now on.
            queue.setPosition(-1);
            handler.obtainMessage(2, engine.getPosition(), engine.getDuration()).sendToTarget();
        }

    }

    /**
     * The lookup order is: pending position, then 0 while the ready flag is set, then the engine
     * position clamped at 0. Example: no pending position, not ready, engine reports -1, so the
     * result is 0.
     */
    public int getCurrentPosition() {
        int position = queue.getPosition();
        if (position != -1) {
            return position;
        }
        if (queue.isReady()) {
            return 0;
        }
        return Math.max(0, engine.getPosition());
    }

    public Music getCurrentMusic() {
        return queue.getMusic();
    }

    public int getDuration() {
        return engine.getDuration();
    }

    public float getPitch() {
        return engine.getPitch();
    }

    public float getSpeed() {
        return engine.getSpeed();
    }

    public boolean hasCurrentMusic() {
        return queue.getMusic() != null;
    }

    /**
     * Returns the play-on-prepare intent rather than engine.isPlaying(), so this reads true as
     * soon as a start is requested.
     */
    public boolean isPlaying() {
        return engine.isPlayOnPrepare();
    }

    /**
     * Cancels any queued next-track task and clears the play intent before fading out.
     */
    public void stopNow() {
        BackgroundTasks.cancel("TAG_PLAY_NEXT");
        queue.resetPosition();
        engine.setPlayOnPrepare(false);
        fadeOut();
    }

    /**
     * Cancels the fader on the executor at priority 48 instead of fading out.
     */
    public void stopInBackground() {
        BackgroundTasks.cancel("TAG_PLAY_NEXT");
        queue.resetPosition();
        engine.setPlayOnPrepare(false);
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                session.cancel();
            }
        });
    }

    /**
     * Sets the play intent before updateSession, which starts a fade-in only if the service is
     * running.
     */
    public void suspend() {
        engine.setPlayOnPrepare(true);
        queue.resetPosition();
        updateSession(false);
    }

    public void release() {
        if (Logger.enabled)
            Log.v(TAG, "release");
        queue.resetPosition();
        engine.setPlayOnPrepare(false);

        // The finally block still sends message 1 when release throws, even though the catch
        // returns.
        try {
            engine.release();
        } catch (Exception e) {
            Logger.error(TAG, e);
            return;
        } finally {
            handler.sendEmptyMessage(1);
        }
    }

    public void saveProgress(int progress) {
        Music music = queue.getMusic();
        if (music != null) {
            MusicPreferences.getInstance().setMusicProgress(music.getId(), progress);
        }
    }

    public void seekTo(int position, boolean playNow) {
        if (playNow) {
            engine.setPlayOnPrepare(true);
        }

        // The position is stored before the engine seeks, so the progress message below reports
        // the requested position even if the engine has not caught up.
        queue.setPosition(position);

        try {
            engine.seekTo(position);
            saveProgress(position);
            handler.obtainMessage(2, getCurrentPosition(), this.getDuration()).sendToTarget();

        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error(TAG, e);
        }
        if (playNow) {
            updateSession(false);
        }

    }

    /**
     * Option bits: 1 resumes, 2 continues the queue, 4 forces a re-prepare, 8 is passed to prepare
     * and blocks an immediate start, 16 suppresses the play-state message. The engine is
     * re-prepared when bit 4 is set, the track differs, or the engine state isn't 2. Otherwise,
     * for the same prepared track: bit 2 starts if idle and fades out if playing; bit 1 always
     * starts; with neither bit it fades out. Example: options 2 while playing gives start=false,
     * play=true, so fadeOut runs.
     */
    public void playNext(Music music, int options) {
        int progress = 0;
        boolean playKeepState;
        var play = false;
        var start = false;
        BackgroundTasks.cancel("TAG_PLAY_NEXT");
        boolean skipSeek = DurationFormatter.isSameMusic(queue.getMusic(), music);
        // Only a different track replaces the current music and resets the listener's progress to
        // 0 of the new duration.
        if (!skipSeek) {
            queue.setMusic(music);
            handler.obtainMessage(2, progress, music.getDuration()).sendToTarget();
        }
        // A track with an empty path releases the engine instead of preparing.
        if (TextUtils.isEmpty(music.getPath())) {
            release();
            return;
        }
        MusicPreferences.getInstance().setMusicProgress(music.getId(), 0);
        try {
            playKeepState = BitFlags.hasFlag(options, 4);
            var resumePlayback = BitFlags.hasFlag(options, 1);
            var resetOnComplete = BitFlags.hasFlag(options, 8);
            var continueQueue = BitFlags.hasFlag(options, 2);
            int engineState = engine.getState();
            if(playKeepState || !skipSeek || engineState != 2)
            {
                engine.setPlayOnPrepare(resumePlayback || continueQueue);
                engine.prepare(music, resetOnComplete);
                engineState = engine.getState();

                // After a fresh prepare, playback starts right away only if the engine reached
                // state 2 and bit 8 was not set.
                if (!resetOnComplete && engineState == 2){
                    start = (resumePlayback || continueQueue);
                }
            }
            else{
                if (ObjectUtils.equals(music, queue.getMusic())) {
                    queue.setReady(false);
                }

                if (continueQueue) {
                    start = !engine.isPlaying();
                    play = !start;
                } else if (resumePlayback) {
                    start = true;
                    play = false;
                } else {
                    start = false;
                    play = true;
                }
                engine.setPlayOnPrepare(start);
            }
            if (start) {
                updateSession(playKeepState || !skipSeek);
            }
            else if (play) {
                fadeOut();
                return;
            }
             else if (!BitFlags.hasFlag(options, 16)) {
                    handler.sendEmptyMessage(1);
                }
        }catch (Exception ex) {
            Logger.error(TAG, ex);
            return;
        }
    }

    public void setPlayMode(int mode) {
        session.setFadeDuration(mode, this.isPlaying());
    }

    public void setRepeat(boolean repeat) {
        session.updateFading(repeat, this.isPlaying());
    }

    public void setListener(PlaybackListener listener) {
        handler.setListener(listener);
    }

    public void setSpeed(float speed) {
        try {
            engine.setSpeedAndPitch(speed, -1);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public void setEqualizerEnabled(boolean enabled) {
        session.setFadeEnabled(enabled);
    }

    public void setPitch(float pitch) {
        try {
            engine.setSpeedAndPitch(-1, pitch);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public void loadSource(MusicAction playCounter, boolean keepSession) {
        // With keepSession, the audio session is deactivated around the rule change and
        // reactivated afterwards.
        if (keepSession) {
            AudioSessionManager.getInstance().deactivate();
        }

        engine.applyVolumeRule(playCounter);
        if (keepSession)
            AudioSessionManager.getInstance().activate();
    }

    public void stopPlayback(boolean resetPosition, Runnable onStopped) {
        if (Logger.enabled)
            Log.v(TAG, "stop");
        if (resetPosition)
            queue.resetPosition();
        engine.setPlayOnPrepare(false);

        try {
            // Message 1 goes out when pause() reports a change or when the position is being
            // reset.
            if (engine.pause() || resetPosition) {
                handler.sendEmptyMessage(1);
            }

            int safeProgress = 0;
            // A reset seeks to 0 and saves 0; otherwise the engine's current position is saved.
            // onStopped is posted only if none of this threw.
            if (resetPosition) {
                engine.seekTo(0);
            } else {
                safeProgress = engine.getPosition();
            }
            saveProgress(safeProgress);
            if (onStopped != null) {
                handler.post(onStopped);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error(TAG, e);
        }

    }

    public void postTask(Runnable runnable) {
        // Queued at priority -1.
        executor.execute(new PriorityRunnable(-1, runnable));
    }

    // Messages: 1 = play state, 2 = progress, 3 = completion, 4 = music prepared
    static class PlayerHandler extends Handler {

        private PlaybackListener listener;
        private final BassPlayer player;
        /**
         * The last play state reported to the listener; comparing against it means the timer
         * starts or stops and the listener hears of a change only on a real transition.
         */
        private boolean playing;
        private final Handler tickHandler;
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before posting progress; the tick runs on the executor's
                // handler, but the progress message it sends is handled on the main looper.
                tickHandler.postDelayed(this, 1000);
                updateProgress();
            }
        };

        private void startTimer() {
            if (Logger.enabled)
                Log.v(TAG, "startTimer");
            // Removing first keeps repeated starts from running two tick chains at once.
            tickHandler.removeCallbacks(tickRunnable);
            tickHandler.post(tickRunnable);
        }

        private void stopTimer() {
            if (Logger.enabled)
                Log.v(TAG, "stopTimer");
            tickHandler.removeCallbacks(tickRunnable);
        }

        private void updateProgress() {
            // arg1 is 0 because handleMessage recomputes the position itself.
            obtainMessage(2, 0, player.getDuration()).sendToTarget();
        }

        PlayerHandler(BassPlayer player, Handler tickHandler) {
            // Bound to the main looper, so every listener callback runs on the main thread.
            super(Looper.getMainLooper());
            this.player = player;
            this.tickHandler = tickHandler;
        }

        public void setListener(PlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            boolean logEnabled = Logger.enabled;
            int what = message.what;
            if (what == 2) {
                int position = player.getCurrentPosition();
                if (listener != null) {
                    listener.onProgressChanged(position, message.arg2);
                }
                // The fader receives progress only while the handler believes playback is running.
                if (this.playing) {
                    player.session.setProgress(position, message.arg2);
                }
            } else if (what != 1) {
                if (what == 3) {
                    player.saveProgress(0);
                    // Queued behind the current message, so the play state is re-evaluated after
                    // the completion is delivered.
                    sendEmptyMessage(1);
                    if (listener != null) {
                        listener.onQueueChanged((CompleteInfo) message.obj);
                    }
                } else if (what == 4) {
                    Music music = (Music) message.obj;
                    if (listener != null) {
                        listener.onMusicSelected(music);
                        listener.onProgressChanged(message.arg1, message.arg2);
                    }
                }
            } else {
                Object obj = message.obj;
                boolean nowPlaying;
                // A Boolean attached to the message overrides the player's own state; no current
                // sender attaches one, so player.isPlaying() is used.
                if (obj instanceof Boolean) {
                    nowPlaying = (Boolean) obj;
                } else {
                    nowPlaying = player.isPlaying();
                }
                if (this.playing != nowPlaying) {
                    this.playing = nowPlaying;
                    if (this.playing) {
                        startTimer();
                    } else {
                        stopTimer();
                    }
                    if (listener != null) {
                        listener.onPlayStateChanged(nowPlaying);
                    }
                }
            }
        }

    }

}
