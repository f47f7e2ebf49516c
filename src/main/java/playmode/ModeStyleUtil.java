package playmode;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;

/**
 * Play-mode styles for the screens: the name and icon of a mode, the mode the play-mode button
 * turns to next, and the saved mode of the video player.
 */
public final class ModeStyleUtil {
    private static final String KEY_VIDEO_MODE = "video_play_mode";

    private ModeStyleUtil() {
    }

    /**
     * String resource naming the mode.
     */
    public static int getModeTitle(PlayMode mode) {
        switch (mode.getStyle()) {
            case PlayMode.STYLE_REPEAT_ONE:
                return R.string.play_mode_repeat_one;
            case PlayMode.STYLE_IN_ORDER:
                return R.string.play_mode_in_order;
            case PlayMode.STYLE_SHUFFLE:
                return R.string.play_mode_shuffle;
            default:
                return R.string.play_mode_repeat_all;
        }
    }

    /**
     * Drawable resource showing the mode.
     */
    public static int getModeIcon(PlayMode mode) {
        switch (mode.getStyle()) {
            case PlayMode.STYLE_REPEAT_ONE:
                return R.drawable.vector_mode_single;
            case PlayMode.STYLE_IN_ORDER:
                return R.drawable.vector_mode_order;
            case PlayMode.STYLE_SHUFFLE:
                return R.drawable.vector_mode_random;
            default:
                return R.drawable.vector_mode_loop;
        }
    }

    /**
     * A new mode of the style after the given one's: repeat one, repeat all, in order, shuffle,
     * then round again.
     */
    public static PlayMode getNextPlayMode(PlayMode current) {
        // Style plus one, modulo the style count: shuffle (3) turns to repeat one (0). The result
        // is a new instance, so its shuffled order starts empty.
        return PlayMode.fromStyle((current.getStyle() + 1) % PlayMode.STYLE_COUNT);
    }

    /**
     * The video player keeps one saved mode; both of its queues start from it.
     */
    public static PlayMode getMainMode() {
        // With nothing saved this gives repeat all. A stored value outside the styles also comes
        // back as repeat all, through fromStyle.
        return PlayMode.fromStyle(MusicPreferences.getInstance().getInt(KEY_VIDEO_MODE, PlayMode.STYLE_REPEAT_ALL));
    }

    /**
     * This is the same saved mode but a separate instance, so the two queues never share a
     * shuffled order.
     */
    public static PlayMode getSecondMode() {
        return getMainMode();
    }

    public static void saveMode(PlayMode mode) {
        // Only the style is stored, so a mode built with of() as shuffle with LOOP_NONE comes back
        // as shuffle with LOOP_ALL.
        MusicPreferences.getInstance().putInt(KEY_VIDEO_MODE, mode.getStyle());
    }
}
