package lyric;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.Objects;

import app.lyric.LyricText;
import lyrics.LyricCallback;
import lyrics.LyricLoader;
import lyrics.LyricRequest;

/**
 * Loads the lyrics of the song a LyricView shows and reports the load state: 2 while loading,
 * then the state of the loaded lyrics (0 timed, 5 plain text, 3 or 4 none). A result for a song
 * the view no longer shows is dropped. Each LyricView owns one.
 */
public class LyricStateController implements LyricCallback {
    /**
     * Raised by invalidateAll; a controller that loaded under an older value loads again.
     */
    private static int generation;

    /**
     * Told each time the load state of the view's lyrics changes.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

    private final LyricView view;
    private StateListener listener;
    private LyricRequest request;
    /**
     * The song's lyric path when its load started; a new path loads again.
     */
    private String lyricPath;
    private int loadedGeneration;

    public LyricStateController(LyricView view) {
        this.view = view;
    }

    /**
     * Loads the song's lyrics into the view, unless they are already loaded or loading for the
     * same song and lyric path; then the listener only hears the current state. A null song
     * clears the view.
     */
    public void load(Music music, StateListener listener) {
        // The listener is replaced even when nothing reloads, so every later state goes to the
        // newest listener.
        this.listener = listener;
        if (music == null) {
            // Clearing the request makes isCurrentSong false, so a load still running for the old
            // song is dropped when it finishes.
            request = null;
            lyricPath = null;
            view.setLyric(null);
            notifyState(3);
            return;
        }
        LyricRequest song = new LyricRequest(music);
        // A reload is skipped only for the same request (same id and path), the same lyric path,
        // and no invalidateAll since the load started.
        if (song.equals(request) && Objects.equals(lyricPath, music.getLyricPath())
                && loadedGeneration == generation) {
            LyricText current = view.getLyric();
            // A null lyric means the load has not delivered yet, because onSongChanged cleared the
            // view when it started.
            notifyState(current == null ? 2 : current.getState());
            return;
        }
        request = song;
        lyricPath = music.getLyricPath();
        loadedGeneration = generation;
        LyricLoader.load(song, this);
    }

    /**
     * Makes every view load its song's lyrics again on its next load call, as a lyric file was
     * written or assigned. Main thread.
     */
    public static void invalidateAll() {
        generation++;
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onSongChanged(LyricRequest song) {
        // Clears the previous song's lines at once, so they never show while the new song loads.
        view.setLyric(null);
        notifyState(2);
    }

    @Override
    public void onLyricLoaded(LyricRequest song, LyricText lyrics) {
        view.setLyric(lyrics);
        notifyState(lyrics.getState());
    }

    @Override
    public boolean isCarMode(Context context) {
        return false;
    }

    @Override
    public boolean isCurrentSong(LyricRequest song) {
        return song.equals(request);
    }
}
