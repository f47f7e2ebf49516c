/*
 * Keeps one app-wide MediaSessionCompat that shows the current song and play state to system and
 * Bluetooth controllers, and routes their buttons, transport controls and custom actions to
 * AudioController. The session is created lazily by ensureSession and moves through three states:
 * none, live after a successful creation, or destroyed after a failed one. release returns a live
 * session to none, so a later call creates a new one. updateMetadata records the current song;
 * setPosition and setPlaying then push playback state. While a car Bluetooth link is up and the
 * lyric preference is on, they also replace the metadata title with the lyric line for the current
 * position, using lyrics fetched through LyricLoader.
 */
package app.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import util.AppHolder;
import util.DialogDataStore;
import util.Logger;
import util.SdkVersion;

import app.lyric.LyricText;

import config.ImageConfig;

import java.lang.ref.SoftReference;

import lyrics.LyricCallback;
import lyrics.LyricLoader;
import lyrics.LyricRequest;

import app.music.MusicPreferences;

import app.player4.AudioController;

/**
 * 通过MediaSessionCompat控制通知栏显示歌曲状态信息
 */
public class MediaSessionManager implements LyricCallback {

    /**
     * These key strings are the values of MediaMetadataCompat's standard METADATA_KEY constants
     * for title, artist, album, genre, duration and album art.
     */
    private static final String TITLE = "android.media.metadata.TITLE";
    private static final String ARTIST = "android.media.metadata.ARTIST";
    private static final String ALBUM = "android.media.metadata.ALBUM";
    private static final String GENRE = "android.media.metadata.GENRE";
    private static final String DURATION = "android.media.metadata.DURATION";
    private static final String ALBUM_ART = "android.media.metadata.ALBUM_ART";
    /**
     * Custom action ids; onCustomAction treats FAVORITE and UNFAVORITE the same way, as a toggle.
     */
    private static final String ACTION_FAVORITE = "com.prisario.music.action.FAVORITE";
    private static final String ACTION_UNFAVORITE = "com.prisario.music.action.UNFAVORITE";
    private static final String ACTION_STOP = "com.prisario.music.action.STOP";

    /**
     * Session lifecycle. NONE means not created yet or released, FREE means live, and DESTROY
     * means creation threw. Nothing resets DESTROY, so after a failure every update becomes a
     * no-op.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_FREE = 1;
    private static final int STATE_DESTROY = 2;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile MediaSessionManager instance;
    private MediaSessionCompat mediaSession;
    private int state;
    /**
     * Caches the decoded default album art; the garbage collector may clear it under memory
     * pressure, and getDefaultAlbumArt then decodes it again.
     */
    private SoftReference albumArtRef;

    /**
     * Identifies the song whose lyrics are wanted; lyric results are compared against it with
     * equals, so results for a stale song are dropped.
     */
    private LyricRequest currentSong;
    private LyricText lyrics;
    /**
     * Holds STATE_PLAYING or STATE_PAUSED after setPlaying; before that it is 0.
     */
    private int playState;
    private long position;
    private boolean carBluetoothConnected = false, bluetoothLyric;
    /**
     * elapsedRealtime of the latest connect report, or 0 after a disconnect; isLyricAllowed
     * measures its 2000 ms window from here.
     */
    private long carConnectedTime;
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // When no Application is available, the event is dropped but still reported as handled
            // by returning true.
            Application application = AppHolder.getInstance().getApplication();
            if (null != application)
                MediaButtonReceiver.handleMediaButton(application, mediaButtonEvent);
            return true;
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (ACTION_FAVORITE.equals(action) || ACTION_UNFAVORITE.equals(action)) {
                // Both custom actions toggle the current song; which one is offered depends on
                // whether favouriteState or normalState is active.
                AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
            } else if (ACTION_STOP.equals(action)) {
                AudioController.getInstance().stopPlayback();
            }
        }

        @Override
        public void onPlay() {
            if (Logger.enabled)
                Logger.debug("MediaSessionCompat", "onPlay :");
            AudioController.getInstance().play();
        }

        @Override
        public void onPause() {
            AudioController.getInstance().pause();
        }

        @Override
        public void onSkipToNext() {
            AudioController.getInstance().playNext();
        }

        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().previous();
        }

        @Override
        public void onSeekTo(long pos) {
            // The position is narrowed to int before seeking, with false as the second argument.
            AudioController.getInstance().seekTo((int) pos, false);
        }
    };
    private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Both builders carry the same action bitmask and differ only in the custom actions added in
     * the constructor.
     */
    private final PlaybackStateCompat.Builder favouriteState = new PlaybackStateCompat.Builder().setActions(823L);
    private final PlaybackStateCompat.Builder normalState = new PlaybackStateCompat.Builder().setActions(823L);
    /**
     * Points at favouriteState or normalState; updateMetadata chooses between them from the song's
     * favorite flag.
     */
    private PlaybackStateCompat.Builder playbackState;

    private MediaSessionManager() {
        if (SdkVersion.supportsCustomActions()) {
            // Only when SdkVersion reports custom action support: the favorite builder offers
            // FAVORITE with the favorite icon, the normal builder offers UNFAVORITE with the
            // unfavorite icon, and both offer STOP.
            favouriteState.addCustomAction(ACTION_FAVORITE, "FAVORITE", R.drawable.vector_notify_favorite).addCustomAction(ACTION_STOP, "STOP", R.drawable.vector_notify_close);
            normalState.addCustomAction(ACTION_UNFAVORITE, "FAVORITE", R.drawable.vector_notify_unfavorite).addCustomAction(ACTION_STOP, "STOP", R.drawable.vector_notify_close);
        }
        playbackState = normalState;
        // The lyric preference defaults to true when it has never been stored.
        bluetoothLyric = MusicPreferences.getInstance().getBoolean("bluetooth_lyric", true);
    }

    private void ensureSession() {
        // state is checked again under the class lock, so only one thread builds the session.
        if (state == STATE_NONE) {
            synchronized (MediaSessionManager.class) {
                if (state == STATE_NONE) {
                    try {
                        Context context = AppHolder.getInstance().getApplication();
                        // Returning here leaves the state at NONE, so a later call tries again.
                        if (context == null)
                            return;

                        ComponentName mediaButtonReceiverComponent = new ComponentName(context, MediaButtonReceiver.class);
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(mediaButtonReceiverComponent);

                        // Request code 0 gives one shared media-button PendingIntent for every
                        // session created.
                        PendingIntent mediaButtonReceiverIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, DialogDataStore.getPendingIntentFlags());
                        mediaSession = new MediaSessionCompat(context, context.getPackageName() + ".MUSIC", mediaButtonReceiverComponent, mediaButtonReceiverIntent);
                        mediaSession.setCallback(callback);
                        // The session declares that it handles both transport controls and media
                        // buttons, so these reach the callback.
                        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
                        state = STATE_FREE;
                    } catch (Exception e) {
                        // Any exception during creation marks the manager as destroyed for the
                        // rest of the process.
                        state = STATE_DESTROY;
                    }
                }
            }
        }
    }

    /**
     * Creates only the manager; the session itself is built later by ensureSession.
     */
    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when creation failed or no Application was available.
     */
    public MediaSessionCompat getMediaSession() {
        ensureSession();
        return mediaSession;
    }

    private Bitmap getDefaultAlbumArt() {
        // The cached bitmap is reused unless the soft reference was cleared or the bitmap was
        // recycled.
        Bitmap bitmap = albumArtRef == null ? null : (Bitmap) albumArtRef.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(AppHolder.getInstance().getApplication().getResources(), R.drawable.notify_default_album);
        albumArtRef = new SoftReference(bitmap);
        return bitmap;
    }

    @Override
    public void onSongChanged(LyricRequest song) {

    }

    @Override
    public void onLyricLoaded(LyricRequest song, LyricText lyrics) {
        if (song.equals(currentSong)) {
            this.lyrics = lyrics;
            updateLyric((int) this.position, this.playState, true);
        }
    }

    @Override
    public boolean isCarMode(Context context) {
        return false;
    }

    @Override
    public boolean isCurrentSong(LyricRequest song) {
        return song.equals(currentSong);
    }

    private boolean updateLyric(int pos, int playState, boolean force) {
        // Lyric titles need the preference on, a car connection and a live session; returning
        // false makes callers fall back to a plain playback-state update.
        if (!bluetoothLyric || !carBluetoothConnected || state != STATE_FREE)
            return false;
        if (lyrics == null || currentSong == null)
            return false;
        int lineNumber = lyrics.findLineIndex(pos);
        // Unless forced, metadata is rewritten only when the line changes. For example, if the
        // position moves but findLineIndex returns the same index as before, the method returns
        // false and only the playback state is pushed.
        if (force || lyrics.getCurrentIndex() != lineNumber) {
            lyrics.setCurrentIndex(lineNumber);
            // The first two checks are already true at this point, so the song title is used only
            // when findLineIndex returned -1 or playback is not STATE_PLAYING; otherwise the lyric
            // line's text becomes the title.
            updateTitle(!bluetoothLyric || !carBluetoothConnected || lineNumber == -1 || playState != PlaybackStateCompat.STATE_PLAYING ?
                    currentSong.getTitle() : lyrics.getLyricLine(lineNumber).getLyricText());
            return true;
        }
        return false;
    }

    /**
     * Sends the playback state right after the new metadata so controllers see the position
     * alongside the changed title.
     */
    private void updateTitle(String title) {
        try {
            if (state == STATE_FREE) {
                metadataBuilder.putString(TITLE, title);
                mediaSession.setMetadata(metadataBuilder.build());
                // Speed is passed as 0 and the update time as wall-clock milliseconds.
                playbackState.setState(playState, position, 0.0f, System.currentTimeMillis());
                mediaSession.setPlaybackState(playbackState.build());
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
    }

    private void updatePlaybackState() {
        try {
            if (state == STATE_FREE) {
                playbackState.setState(playState, position, 0.0f, System.currentTimeMillis());
                mediaSession.setPlaybackState(playbackState.build());
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
    }

    public void updateMetadata(final Music music, Bitmap albumArt) {
        // The builder is chosen before the state check, so the favorite choice is kept even when
        // the session is not live.
        playbackState = music.isFavorite() ? favouriteState : normalState;
        ensureSession();
        if (state == STATE_FREE) {
            try {
                // Without supplied art, the cached default drawable is used.
                Bitmap artBitmap = albumArt == null ? getDefaultAlbumArt() : albumArt;

                if (artBitmap != null && !artBitmap.isRecycled()
                        && (artBitmap.getWidth() > ImageConfig.maxArtSize || artBitmap.getHeight() > ImageConfig.maxArtSize)) {
                    // Art wider or taller than ImageConfig.maxArtSize is replaced with null, so no
                    // image is sent.
                    artBitmap = null; // 尺寸过大的封面不传递
                }
                metadataBuilder
                        .putString(TITLE, music.getTitle())
                        .putString(ARTIST, music.getArtist())
                        .putString(ALBUM, music.getAlbum())
                        .putLong(DURATION, music.getDuration())
                        .putString(GENRE, music.getGenre())
                        .putBitmap(ALBUM_ART, artBitmap);
                mediaSession.setMetadata(metadataBuilder.build());
                if (Logger.enabled) Log.e("MediaSessionManager", "setRemote");
            } catch (Exception e) {
                Logger.error(getClass().getName(), e);
            }
            // Lyrics are cleared only when the song actually changes, so sending the same song
            // again keeps the loaded lyrics. Loading starts here only if the car is connected and
            // lyrics are enabled; otherwise the two setters below start it later.
            LyricRequest song = new LyricRequest(music);
            if (!song.equals(currentSong)) {
                currentSong = song;
                lyrics = null;
                if (carBluetoothConnected && bluetoothLyric)
                    LyricLoader.load(song, this);
            }
        }
    }

    /**
     * Does nothing when the session could not be created.
     */
    public void activate() {
        ensureSession();
        if (state == STATE_FREE) {
            try {
                mediaSession.setActive(true);
            } catch (Exception e) {
                Logger.error(getClass().getName(), e);
            }
        }
    }

    /**
     * Does not create the session; with none live, both update paths are no-ops.
     */
    public void setPosition(long position) {
        this.position = position;
        if (!updateLyric((int) position, playState, false))
            updatePlaybackState();
    }

    public void setPlaying(boolean playing) {
        // Any false value maps to STATE_PAUSED. The lyric update is forced so the title switches
        // between lyric line and song title as soon as play state flips.
        playState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (!updateLyric((int) position, playState, true))
            updatePlaybackState();
    }

    public void release() {
        // Only a live session is released. finally resets the state to NONE even if release
        // throws, so ensureSession can build a fresh session; metadataBuilder keeps the old
        // values.
        if (state == STATE_FREE) {
            try {
                mediaSession.setActive(false);
                mediaSession.release();
            } catch (Exception e) {
                Logger.error(getClass().getName(), e);
            } finally {
                state = STATE_NONE;
            }
        }
    }

    public boolean isLyricAllowed() {
        // True when Bluetooth auto-start is on, no car is connected, or more than 2000 ms have
        // passed since the connect. For example, connected at 10000 ms: at 11500 the gap is 1500
        // and the result is false unless auto-start is on; at 12500 it is true.
        return MusicPreferences.getInstance().isBluetoothAutoStart() ||
                !carBluetoothConnected ||
                (SystemClock.elapsedRealtime() - carConnectedTime > 2000);
    }

    public boolean isActive() {
        return state == STATE_FREE;
    }

    public void setCarBluetoothConnected(boolean carBluetoothConnected) {
        Logger.debug("MediaSessionManager", "setCarBluetoothConnected:" + carBluetoothConnected);
        // The timestamp is refreshed on every call, so a repeated connect report restarts the 2000
        // ms window.
        if (carBluetoothConnected) {
            carConnectedTime = SystemClock.elapsedRealtime();
        } else {
            carConnectedTime = 0;
        }
        // Acts only on a real change: a new connection with lyrics enabled loads lyrics for the
        // current song, and any other change restores the song title.
        if (!(this.carBluetoothConnected == carBluetoothConnected)) {
            this.carBluetoothConnected = carBluetoothConnected;
            if (bluetoothLyric && carBluetoothConnected) {
                if (currentSong != null)
                    LyricLoader.load(currentSong, this);
            } else {
                if (currentSong != null)
                    updateTitle(currentSong.getTitle());
            }
        }
    }

    public void setBluetoothLyric(boolean bluetoothLyric) {
        // Unlike setCarBluetoothConnected, this acts even when the value is unchanged, reloading
        // lyrics or restoring the title each time.
        this.bluetoothLyric = bluetoothLyric;
        if (bluetoothLyric && carBluetoothConnected) {
            if (currentSong != null)
                LyricLoader.load(currentSong, this);
        } else {
            if (currentSong != null)
                updateTitle(currentSong.getTitle());
        }
    }

}
