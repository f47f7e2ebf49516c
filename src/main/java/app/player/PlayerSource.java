/*
 * Wraps one Android MediaPlayer for one media item at a time. setDataSource releases any previous
 * player, builds a new one, prepares it synchronously and records the results in the shared
 * PlayerState: play state, tracks, and the item's size and duration. MediaPlayer callbacks become
 * numbered messages on the handler the owner supplies. One audio session id is kept in a static
 * field so later players join the same session. Volume, speed and display are read from
 * PlayerState each time they are applied, so callers store a value there before calling
 * applyVolume, applySpeed or attachDisplay.
 */
package app.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import util.Logger;
import util.SdkVersion;

import app.equalizer.VolumeController;

import app.media.MediaPlayerHelper;

import task.BackgroundTasks;

import java.io.File;

public class PlayerSource implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Shared by all instances; -1 means no session has been captured yet. After the first capture,
     * each new player is moved onto this id.
     */
    private static int audioSessionId = -1;
    /**
     * Set before the player is built and cleared by release, so it is null between a release and
     * the next setDataSource.
     */
    private MediaItem mediaItem;
    /**
     * Null until prepareNewPlayer runs and again after release; the getters, play, pause, seekTo,
     * selectTrack and applyVolume check for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private final Handler handler;
    /**
     * Shared with the owner. Its play state is 0 after release, 1 while preparing and 2 once
     * prepared, which is what isPrepared and isPreparing test.
     */
    private PlayerState state;

    public PlayerSource(Handler handler, PlayerState state) {
        this.handler = handler;
        this.state = state;
    }

    /**
     * Builds a fresh player on the music stream and applies the stored volume and display before
     * any data is set. The first call records the player's session id. Later calls put the new
     * player on that id, and if that throws, the new player's own id becomes the shared one.
     * Whenever the id is captured or replaced, it is passed to VolumeController.
     */
    private void prepareNewPlayer() {
        if (Logger.enabled) {
            Log.v("BassPlayerSource", "prepareNewPlayer()");
        }
        // Locks the same monitor as applyVolume and the synchronized release, so neither can run
        // against a half-built player.
        synchronized (this) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            applyVolume();
            attachDisplay();
            if (audioSessionId == -1) {
                audioSessionId = mediaPlayer.getAudioSessionId();
                VolumeController.getInstance().saveAudioSessionId(audioSessionId);
            } else {
                try {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                    audioSessionId = mediaPlayer.getAudioSessionId();
                    VolumeController.getInstance().saveAudioSessionId(audioSessionId);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no player or the query throws, so callers never see an exception
     * from here.
     */
    int getCurrentPosition() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    /**
     * Uses the same fallback of 0 as getCurrentPosition; setDataSource treats 0 as an unknown size
     * and keeps the item's stored value.
     */
    int getVideoHeight() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    int getVideoWidth() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getVideoWidth();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    /**
     * Returns false when no player exists or the call throws.
     */
    boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
        return false;
    }

    /**
     * Reads PlayerState rather than the player, so it turns false as soon as release sets the play
     * state to 0.
     */
    public boolean isPrepared() {
        return state.getPlayState() == 2;
    }

    public boolean isPreparing() {
        return state.getPlayState() == 1;
    }

    void pause() {
        if (Logger.enabled) {
            Log.e("BassPlayerSource", "pause()");
        }
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    /**
     * Speed is applied after start because applySpeed does nothing unless the player already
     * reports that it is playing.
     */
    void play() {
        if (Logger.enabled) {
            Log.e("BassPlayerSource", "play()");
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            applySpeed();
        }
    }

    /**
     * Resets the play state and item first, then detaches the listeners so no callback reaches a
     * player being torn down. The player is released and nulled in finally, so even if detaching
     * throws, the old player is never reused. With no player, a call only resets the state and the
     * item.
     */
    public synchronized void release() {
        if (Logger.enabled) {
            Log.e("BassPlayerSource", "release()");
        }
        state.setPlayState(0);
        mediaItem = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                VideoOutput display = state.getDisplay();
                if (display != null && isPrepared()) {
                    display.clearDisplay(mediaPlayer);
                }
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            } finally {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                }
                mediaPlayer = null;
            }
        }
    }

    public void dispose() {
        release();
    }

    /**
     * On Android O and later, seeks to the closest frame; earlier releases use the plain seek.
     */
    void seekTo(int position) {
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Returns 0 when the item ends up prepared and 5 otherwise, except that a nonzero code from
     * MediaPlayerHelper.setDataSource is returned as it is. The order is: cancel the tagged
     * background task, release the old player, build a new one, set state 1, set the data,
     * prepare, attach listeners, read size, tracks and duration, then set state 2. For example, if
     * prepare throws, the catch calls release, the state drops to 0, isPrepared is false and 5 is
     * returned.
     */
    public int setDataSource(MediaItem item) {
        if (Logger.enabled) {
            Log.v("BassPlayerSource", "setDataSource:" + item.getPath());
        }
        BackgroundTasks.cancel("TAG_PLAY_NEXT");
        release();
        mediaItem = item;
        prepareNewPlayer();
        try {
            state.setPlayState(1);
            int result = MediaPlayerHelper.setDataSource(mediaPlayer, item);
            // Returns before prepare is called; the play state stays at 1 until the next release.
            if (result != 0) return result;
            // prepare blocks the calling thread until the media is ready; VideoPlayer calls this
            // from an executor task.
            mediaPlayer.prepare();
            // Listeners are attached only after a successful prepare, so a failure during prepare
            // arrives as an exception here rather than through onError.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            int duration = mediaPlayer.getDuration();
            // Only items of type 1 get their width and height refreshed, and a 0 from the player
            // keeps the item's existing value.
            if (item.getType() == 1) {
                int newWidth = mediaPlayer.getVideoWidth();
                if (newWidth > 0) {
                    item.setWidth(newWidth);
                }
                int newHeight = mediaPlayer.getVideoHeight();
                if (newHeight > 0) {
                    item.setHeight(newHeight);
                }
            }
            // Track loading has its own catch, so a failure here still lets the item count as
            // prepared.
            try {
                int selectedTrack = mediaPlayer.getSelectedTrack(2);
                state.loadTracks(mediaPlayer.getTrackInfo(), selectedTrack);
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
            state.setPlayState(2);
            // VideoPlayer compares the item's duration with the saved position.
            if (duration > 0) item.setDuration(duration);
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
            release();
        }
        return isPrepared() ? 0 : 5;
    }

    /**
     * Applies the target track from PlayerState's MediaList when it differs from the current one,
     * and only for a video item with a live player. A target of -1 is recorded as current without
     * calling the player.
     */
    public void selectTrack() {
        try {
            if (mediaPlayer != null && mediaItem != null && mediaItem.isVideo()) {
                MediaList trackInfo = state.getTrackInfo();
                if (trackInfo.getCurrentTrack() != trackInfo.getTargetTrack()) {
                    if (trackInfo.getTargetTrack() != -1)
                        mediaPlayer.selectTrack(trackInfo.getTargetTrack());
                    trackInfo.setCurrentTrack(trackInfo.getTargetTrack());
                }
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
    }

    /**
     * Called from prepareNewPlayer and from VideoPlayer.setDisplay, so a display stored before or
     * after the player exists gets attached.
     */
    void attachDisplay() {
        VideoOutput display = state.getDisplay();
        if (display != null && mediaPlayer != null) {
            display.applySurface(mediaPlayer);
        }
    }

    /**
     * Sends the percentage as arg1 of message 2.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (handler != null) {
            handler.obtainMessage(2, percent, 0).sendToTarget();
        }
    }

    /**
     * Posts message 4. VideoPlayer's handler answers it by sending message 1 and calling the
     * listener's onStopped.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (handler != null) handler.sendEmptyMessage(4);
        if (Logger.enabled) {
            Log.v("BassPlayerSource", "onCompletion:" + mediaItem.getPath());
        }
    }

    /**
     * Sends an error code as arg1 of message 6, starting from 5. On Android 14 and later, a path
     * that exists but cannot be read gives 2. Otherwise, with MEDIA_ERROR_UNKNOWN, an extra of -38
     * or -19 gives 4 and an extra of MEDIA_ERROR_SYSTEM gives 3. Returning true tells MediaPlayer
     * the error was handled, so it does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (Logger.enabled) {
            Log.v("BassPlayerSource", "onError->what:" + what + " extra:" + extra + " " + mediaItem.getPath());
        }
        if (handler != null) {
            int errorCode = 5;
            if (SdkVersion.isAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                File file = new File(mediaItem.getPath());
                if (file.exists() && !file.canRead()) {
                    // file exists but access was denied
                    errorCode = 2;
                }
            }
            // The file check runs first, so once code 2 is set, what and extra are not examined.
            if (errorCode == 5 && what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                if (extra == -38 || extra == -19) {
                    errorCode = 4;
                } else if (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                    errorCode = 3;
                }
            }
            handler.obtainMessage(6, errorCode, 0).sendToTarget();
        }
        return true;
    }

    /**
     * Acts only when the speed is positive and a video item is playing, so PlayerState's starting
     * value of -1 is ignored. PlaybackParams are written only when the speed differs; for example,
     * a stored 1.5 against a current 1.0 sets 1.5.
     */
    void applySpeed() {
        float speed = state.getSpeed();
        if (speed > 0 && isPlaying() && mediaPlayer != null && mediaItem != null && mediaItem.isVideo()) {
            isPlaying();
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            if (params.getSpeed() != speed) {
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            }
        }
    }

    /**
     * The volumes from PlayerState already include the volume scale; for example, left 0.8 with
     * scale 0.5 gives 0.4.
     */
    void applyVolume() {
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(state.getLeftVolume(), state.getRightVolume());
            }
        }
    }


}
