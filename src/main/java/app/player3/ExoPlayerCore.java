/*
 * Drives one ExoPlayer at a time for local music files behind PlaybackController and reports
 * outcomes through PlaybackCallback. prepare either defers the work (state 3), loads a new source
 * into the existing player, or builds a fresh player in prepareCurrent. play() completes a
 * deferred or failed prepare through prepareIfNeeded. The player and the int state are changed
 * together under stateLock, so isPlaying and getState read matching values. Volume comes from a
 * MusicPredicate rule, optionally with ReplayGain read from the file, and speed or pitch changes
 * made while not playing are held until the next play().
 */
package app.player3;

import data.AudioInfoReader;
import replaygain.ReplayGainInfo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import effect.MusicPredicate;

import com.ezmusicplayer.demo.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.prisario.music.entity.Music;

import util.AppHolder;
import util.FileUtils;
import util.FloatUtils;
import util.Logger;
import util.MusicAction;

import java.io.File;
import java.util.List;

import audio.AudioSessionManager;

public class ExoPlayerCore implements PlaybackController, Player.Listener {
    /**
     * Sentinel track set by release(). prepareCurrent does nothing while music is this object, so
     * play() after release() does not restart playback.
     */
    private final Music emptyMusic = Music.createEmpty();
    /**
     * Guards the pairing of player and state. release and prepareCurrent change both inside it,
     * and isPlaying and getState read under it.
     */
    private final byte[] stateLock = new byte[0];
    private PlaybackCallback callback;
    private Music music;
    private float defaultSpeed = 1.0f;
    private float defaultPitch = 1.0f;
    /**
     * state is 0 when released or idle, 1 while preparing, 2 when prepared and 3 when
     * prepare(music, true) deferred the work. duration is ExoPlayer's millisecond value cast to
     * int. pendingSeek is a position stored in state 3; it is replayed after preparation and
     * cleared by a reason-1 discontinuity or by release().
     */
    private int state = 0, duration, pendingSeek;
    private float speed = defaultSpeed, pitch = defaultPitch;
    /**
     * playOnPrepare is only stored and returned here. paramsDirty marks speed and pitch still to
     * be pushed to the player on the next play(), and every new player starts dirty.
     */
    private boolean playOnPrepare, paramsDirty;
    private ExoPlayer player;
    /**
     * Source of every volume decision here: whether gain and ReplayGain are enabled, the gain
     * volume, the plain volume and the ReplayGain info read for the current file.
     */
    private final MusicPredicate volumeRule = new MusicPredicate();

    /**
     * Static, so every ExoPlayerCore shares it. The first player built supplies its own session
     * id, which is published to AudioSessionManager; later players are attached to that same id
     * through setAudioSessionId.
     */
    private static int sessionId = -1;

    /**
     * No player is built here; the first one is created by prepareCurrent.
     */
    public ExoPlayerCore() {

    }


    /**
     * Chooses the source type from the path with Util.inferContentType. DASH, SmoothStreaming and
     * HLS paths get their own factories, and anything else is read progressively. The data source
     * factory sends the app's music_player string as its user agent.
     */
    private MediaSource buildMediaSource(String mediaPath) {
        Context context = AppHolder.getInstance().getContext();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                context, context.getString(R.string.music_player));
        MediaItem mediaItem = MediaItem.fromUri(mediaPath);
        switch (Util.inferContentType(mediaPath)) {
            case C.CONTENT_TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
    }


    /**
     * Loads a new track into the player that already exists instead of building a new one. The
     * early returns still run the finally block, so a null path or a missing file releases the
     * core and reports error type 1; any other exception reports type 4. On success the volume is
     * reset to 1.0 and then replaced by the gain volume when gain is enabled, so without gain the
     * new track plays at 1.0 whatever the previous level was.
     */
    private void switchMediaSource(Music object) {
        if (Logger.enabled) Log.e("ExoPlayerCore", "changeMediaSource()");
        int ret = 0;
        try {
            String path = object.getPath();
            if (path == null) {
                ret = 1;
                return;
            }
            File file = new File(object.getPath());
            Log.d("ExoPlayerCore", "changeMediaSource: " + file.exists());
            if (!file.exists()) {
                ret = 1;
                return;
            }
            state = 1;
            if (volumeRule.isReplayGainEnabled()) {
                ReplayGainInfo replayGainInfo = AudioInfoReader.readReplayGain(object.getPath());
                if (Logger.enabled) Log.e("ExoPlayerCore", "prepareMediaPlayerData replayGain:" + replayGainInfo);
                volumeRule.setReplayGain(replayGainInfo);
            }
            MediaSource mediaSource = selectMediaSource(object.getPath(), file);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setVolume(1.0f);
            if (volumeRule.isGainEnabled()) player.setVolume(volumeRule.getGainVolume());
            // Read right after prepare(); onPlaybackStateChanged reads it again when the player
            // reaches STATE_READY.
            duration = (int) player.getDuration();
            synchronized (stateLock) {
                state = 2;
            }
            callback.onPrepared(object, duration);
        } catch (Exception e) {
            ret = 4;
        } finally {
            if (ret != 0) {
                release();
                callback.onError(object, ret);
            }
        }
        // Early returns never get here. After a caught exception release() has already set
        // pendingSeek to 0, so only a successful prepare replays a stored position.
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
        }

    }


    /**
     * Called from play(). Any state other than 2, including a deferred state 3, is reset to 0 and
     * a full prepareCurrent runs for the stored music.
     */
    private void prepareIfNeeded() {
        if (state == 2) {
            return;
        }
        state = 0;
        prepareCurrent();
    }

    /**
     * Applies the gain volume when enabled and binds the player to the shared session id.
     * paramsDirty is set so the stored speed and pitch reach this new player on its first play().
     */
    private ExoPlayer createPlayer() {
        ExoPlayer player = new ExoPlayer.Builder(AppHolder.getInstance().getContext()).build();
        if (volumeRule.isGainEnabled()) {
            player.setVolume(volumeRule.getGainVolume());
        }
        if (sessionId == -1) {
            sessionId = player.getAudioSessionId();
            AudioSessionManager.getInstance().setAudioSessionId(sessionId);
        } else {
            player.setAudioSessionId(sessionId);
            if (Logger.enabled) Log.e("ExoPlayerCore", "sAudioSessionId:" + sessionId);
        }
        paramsDirty = true;
        return player;
    }

    /**
     * aac and amr files go through createProgressiveSource, and every other extension goes through
     * buildMediaSource with a file URI. The extension is lower-cased before matching, so an
     * upper-case AAC extension matches too.
     */
    private MediaSource selectMediaSource(String path, File filePath) {
        String type = FileUtils.getExtension(path, false).toLowerCase();
        switch (type) {
            case "aac":
            case "amr":
                return createProgressiveSource(MediaItem.fromUri(Uri.fromFile(filePath)));
            default:
                return buildMediaSource(Uri.fromFile(filePath).toString());
        }
    }

    /**
     * Constant-bitrate seeking lets the extractor estimate seek positions from a fixed bitrate for
     * these formats.
     */
    private ProgressiveMediaSource createProgressiveSource(MediaItem mediaItem) {
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(AppHolder.getInstance().getContext());
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem);
    }

    private boolean isPrepared() {
        return state == 2;
    }

    /**
     * The action edits volumeRule and returns whether anything must be applied; false leaves the
     * player untouched. Changes reach the player only when prepared, and ReplayGain info is read
     * here when the rule was enabled after the track had been prepared without it. When not
     * prepared, the next prepare reads the rule again.
     */
    @Override
    public void applyVolumeRule(MusicAction action) {
        if (!action.perform(volumeRule)) {
            return;
        }
        if (isPrepared()) {
            if (volumeRule.isReplayGainEnabled() && volumeRule.getReplayGain() == null) {
                ReplayGainInfo replayGainInfo = AudioInfoReader.readReplayGain(music.getPath());
                if (Logger.enabled) Log.e("ExoPlayerCore", "prepareMediaPlayerData replayGain:" + replayGainInfo);
                volumeRule.setReplayGain(replayGainInfo);
            }
            player.setVolume(volumeRule.getGainVolume());
            player.setVolume(volumeRule.getVolume());
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setPlayOnPrepare(boolean playOnPrepare) {
        this.playOnPrepare = playOnPrepare;
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * The track is read once into a local, so the whole attempt and its callbacks use the same
     * Music. A new player is built and prepared, then swapped in under stateLock together with
     * state 2, and the previous player is released after the swap. A null path or missing file
     * reports type 1, IllegalStateException type 3 and any other exception type 4, each after
     * release(); the early returns pass through finally as well.
     */
    private void prepareCurrent() {
        Music music = this.music;
        if (music == emptyMusic) return;
        int ret = 0;
        try {
            String path = music.getPath();
            if (path == null) {
                ret = 1;
                return;
            }
            File file = new File(music.getPath());
            if (!file.exists()) {
                ret = 1;
                return;
            }
            state = 1;
            if (volumeRule.isReplayGainEnabled()) {
                ReplayGainInfo replayGainInfo = AudioInfoReader.readReplayGain(music.getPath());
                if (Logger.enabled) Log.e("ExoPlayerCore", "prepareMediaPlayerData replayGain:" + replayGainInfo);
                volumeRule.setReplayGain(replayGainInfo);
            }
            ExoPlayer next = createPlayer();
            MediaSource mediaSource = selectMediaSource(music.getPath(), file);
            next.setMediaSource(mediaSource);
            next.prepare();
            // Only players built here get this listener; switchMediaSource reuses a player that
            // already has it.
            next.addListener(this);
            duration = (int) next.getDuration();
            if (Logger.enabled) Log.e("TAG", "mDuration:" + duration);
            ExoPlayer previous;
            synchronized (stateLock) {
                previous = player;
                player = next;
                state = 2;
            }
            if (previous != next) releasePlayer(previous);
            callback.onPrepared(music, duration);
        } catch (IllegalStateException e) {
            Logger.error("ExoPlayerCore", e);
            ret = 3;
        } catch (Exception e) {
            Logger.error("ExoPlayerCore", e);
            ret = 4;
        } finally {
            if (ret != 0) {
                release();
                callback.onError(music, ret);
            }
        }

        if (pendingSeek > 0) {
            seekTo(pendingSeek);
        }
    }


    /**
     * With prepareDelay the track is only stored and the state set to 3, and the real work waits
     * for play(). If a player exists, switchMediaSource loads the new source into it. With no
     * player, release() clears leftover fields and prepareCurrent builds one.
     */
    @Override
    public void prepare(Music music, boolean prepareDelay) {
        if (Logger.enabled) Log.e("ExoPlayerCore", "prepareMedia:" + music.getPath() + " prepareDelay:" + prepareDelay);
        if (prepareDelay) {
            this.music = music;
            state = 3;
            return;
        }
        if (player != null) {
            this.music = music;
            switchMediaSource(music);
            return;
        }
        release();
        this.music = music;
        prepareCurrent();
    }

    /**
     * The listener is removed first, so events from this player stop reaching this object. Each
     * step logs its own exception, and release() runs even when the removal throws.
     */
    private void releasePlayer(ExoPlayer player) {
        if (player == null) return;
        try {
            player.removeListener(this);
        } catch (Exception e) {
            Logger.error("TAG", e);
        } finally {
            try {
                player.release();
            } catch (Exception e) {
                Logger.error("TAG", e);
            }
        }
    }

    @Override
    public boolean isPlayOnPrepare() {
        return playOnPrepare;
    }

    /**
     * In state 3 the position is only stored in pendingSeek and replayed once preparation
     * finishes. When prepared, the volume is set to 0 before the seek.
     */
    @Override
    public void seekTo(int position) {
        if (state == 3) {
            pendingSeek = position;
        }
        if (!isPrepared()) {
            return;
        }
        player.setVolume(0);
        player.seekTo(position);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    /**
     * A pending seek takes priority over the player's position, so callers see the target until a
     * reason-1 discontinuity or release() clears it. An unprepared core reports 0.
     */
    @Override
    public int getPosition() {
        if (pendingSeek > 0) {
            return pendingSeek;
        }
        if (!isPrepared()) {
            return 0;
        }
        return (int) player.getCurrentPosition();
    }


    @Override
    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * A negative argument keeps the current value. For example, (-1, 1.5f) changes only the pitch.
     * While paused, the change is only flagged and applied on the next play().
     */
    @Override
    public void setSpeedAndPitch(float speed, float pitch) {
        if (pitch < 0) {
            pitch = this.pitch;
        }
        if (speed < 0) {
            speed = this.speed;
        }
        // Nothing happens when both values match the stored ones by FloatUtils.isEqual.
        if (!FloatUtils.isEqual(this.speed, speed) || !FloatUtils.isEqual(this.pitch, pitch)) {
            this.speed = speed;
            this.pitch = pitch;
            // isPlaying() is also false before preparation, so values set then are held in
            // paramsDirty too.
            if (isPlaying()) {
                applyPlaybackParameters(speed, pitch);
            } else {
                paramsDirty = true;
            }
        }
    }


    /**
     * Zero or negative values are ignored. The player's current parameters are compared with
     * FloatUtils.isEqual and replaced only when speed or pitch differs. For example, a current
     * (1.0, 1.0) with a request of (1.25, 1.0) sets new parameters, while a request of (1.0, 1.0)
     * does nothing.
     */
    private void applyPlaybackParameters(float speed, float pitch) {
        if (pitch <= 0 || speed <= 0) {
            return;
        }
        PlaybackParameters params = player.getPlaybackParameters();
        try {
            boolean pitchChanged = !FloatUtils.isEqual(params.pitch, pitch);
            if (!FloatUtils.isEqual(params.speed, speed) || pitchChanged) {
                PlaybackParameters parameters = new PlaybackParameters(speed, pitch);
                player.setPlaybackParameters(parameters);
            }
        } catch (Exception e) {
            Logger.error("ExoPlayerCore", e);
        }
    }


    /**
     * The check runs under stateLock, so release() cannot null the player between the prepared
     * test and player.isPlaying(). Any exception is logged and reported as not playing.
     */
    @Override
    public boolean isPlaying() {
        synchronized (stateLock) {
            try {
                if (isPrepared() && player.isPlaying()) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        }
        return false;
    }

    /**
     * The overrides from here on only forward to the Player.Listener defaults. This class acts
     * only on playback state, player errors and the three-argument position discontinuity.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    /**
     * STATE_ENDED is reported through onError with type 0. STATE_READY refreshes duration, which
     * may not be known right after prepare(), and then calls onReady.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            callback.onError(music, 0);
        } else if (playbackState == Player.STATE_READY
        ) {
            duration = (int) player.getDuration();
            callback.onReady();
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * Maps ExoPlayer error codes to this class's error types: 1001 becomes 3, 4005 becomes 2 and
     * any other code becomes 4. For example, code 2005 is reported as 4. The core is released
     * before the callback, so the callback sees state 0 and no player.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (Logger.enabled) Log.e(getClass().getSimpleName(), "onError name:" + (error).getErrorCodeName() + " onError code:" + error.errorCode);
        int type = error.errorCode;
        if (type == 1001) {
            type = 3;
        } else if (type == 4005) {
            type = 2;
        } else {
            type = 4;
        }
        release();
        callback.onError(music, type);
    }


    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * Returns true only when it actually cleared playWhenReady; an unprepared or already paused
     * player gives false.
     */
    @Override
    public boolean pause() {
        if (isPrepared() && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            return true;
        }
        return false;
    }

    /**
     * Completes a deferred or failed prepare first. Pending speed and pitch are applied once,
     * right after playWhenReady is set. Returns false when preparation fails or the player is
     * already playing.
     */
    @Override
    public boolean play() {
        prepareIfNeeded();
        if (isPrepared() && !player.isPlaying()) {
            player.setPlayWhenReady(true);
            if (paramsDirty) {
                paramsDirty = false;
                applyPlaybackParameters(speed, pitch);
            }
            return true;
        }
        return false;
    }


    /**
     * Plain fields are reset first. player and state are cleared together under stateLock, and the
     * old player is released outside the lock. Speed and pitch are kept and reach the next player
     * through paramsDirty. music becomes emptyMusic, so a later play() prepares nothing until
     * prepare() is called again.
     */
    @Override
    public void release() {
        duration = 0;
        pendingSeek = 0;
        music = emptyMusic;
        ExoPlayer localPlayer = player;
        synchronized (stateLock) {
            player = null;
            state = 0;
        }
        releasePlayer(localPlayer);
    }

    /**
     * Reason 1 clears pendingSeek, so getPosition returns the player's own position again, and
     * then reports the current track through onMusicChanged.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason == 1) {
            pendingSeek = 0;
            callback.onMusicChanged(music);
        }

    }
}
