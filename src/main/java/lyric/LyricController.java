package lyric;

import android.app.Activity;

import com.prisario.music.model.lrc.view.LyricView;

import app.music.MusicPreferences;
import event.LyricStyle;

/**
 * Drives a player screen's LyricView: whether the lines can be dragged to seek, and whether
 * plain-text lyrics scroll by themselves. They scroll only while the "lyric_auto_scroll" setting
 * is on, the music plays and the screen is active (resumed).
 */
public class LyricController {
    private final LyricView lyricView;
    private boolean touchable;
    private boolean playing;
    private boolean active;
    private boolean autoScrollEnabled;

    /**
     * The activity is the screen that shows the view.
     */
    public LyricController(Activity activity, LyricView lyricView) {
        this.lyricView = lyricView;
        autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        // The view starts not draggable, matching the false default of touchable, so isTouchable
        // agrees with the view until setTouchable is called.
        lyricView.setTouchable(false);
        updateAutoScroll();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        lyricView.setTouchable(touchable);
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    public void setActive(boolean active) {
        this.active = active;
        updateAutoScroll();
    }

    /**
     * Rereads the auto-scroll setting when the style says it changed.
     */
    public void applyStyle(LyricStyle style) {
        if (style.isControllerChanged()) {
            autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            updateAutoScroll();
        }
    }

    private void updateAutoScroll() {
        // All three must hold, and any one turning false stops the scrolling. A setting that was
        // never saved counts as off.
        lyricView.setAutoScroll(autoScrollEnabled && playing && active);
    }
}
