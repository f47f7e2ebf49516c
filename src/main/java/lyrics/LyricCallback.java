package lyrics;

import android.content.Context;

import app.lyric.LyricText;

/**
 * Receives lyrics loaded by LyricLoader, on the main thread.
 */
public interface LyricCallback {
    /**
     * A load for this song started.
     */
    void onSongChanged(LyricRequest song);

    /**
     * Called on the main thread, and only when isCurrentSong still holds for the song. LyricLoader
     * never passes null lyrics.
     */
    void onLyricLoaded(LyricRequest song, LyricText lyrics);

    /**
     * Whether the lyrics go to a car display.
     */
    boolean isCarMode(Context context);

    /**
     * Whether the song is still the one the receiver wants; results for other songs are dropped.
     */
    boolean isCurrentSong(LyricRequest song);
}
