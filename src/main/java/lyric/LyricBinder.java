package lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

/**
 * Puts a song's lyrics into a LyricView: starts the load through the view's
 * LyricStateController and, with a listener, reports its state. A late result for an earlier
 * song never replaces the current one. Main thread only.
 */
public final class LyricBinder {

    private LyricBinder() {
    }

    public static void setMusic(LyricView view, Music music) {
        // With no listener the lyrics still load, but no state is reported.
        setMusicWithListener(view, music, null);
    }

    public static void setMusicWithListener(LyricView view, Music music, LyricStateController.StateListener listener) {
        // The view's controller owns the load, so a call for a new song supersedes an earlier one
        // there.
        view.getStateController().load(music, listener);
    }
}
