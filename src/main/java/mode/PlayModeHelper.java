package mode;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;

import playmode.ModeStyleUtil;
import playmode.PlayMode;

/**
 * The music player's saved play mode, and the tip shown when it changes.
 */
public final class PlayModeHelper {

    private PlayModeHelper() {
    }

    public static void save(PlayMode mode) {
        // Only the style is stored; load builds a new mode from it.
        MusicPreferences.getInstance().setPlayMode(mode.getStyle());
    }

    /**
     * A new instance of the saved mode (repeat all when none is saved).
     */
    public static PlayMode load() {
        return PlayMode.fromStyle(MusicPreferences.getInstance().getPlayMode());
    }

    /**
     * String resource for the change from old to new: shuffle on or off when that flipped, else
     * the new mode's name.
     */
    public static int tipResId(PlayMode oldMode, PlayMode newMode) {
        // With no old mode, the tip is always the new mode's name. When only the mode changes but
        // shuffle stays the same, the name is shown too.
        if (oldMode != null && oldMode.isShuffle() != newMode.isShuffle()) {
            return newMode.isShuffle() ? R.string.shuffle_on : R.string.shuffle_off;
        }
        return ModeStyleUtil.getModeTitle(newMode);
    }
}
