package player;

import app.music.MusicPreferences;

/**
 * The fast forward and rewind step of the music player, set in the playback settings
 * ("time_forward_backward", in seconds, 15 by default), and the icons of its buttons.
 */
public final class PlayerUtil {

    private PlayerUtil() {
    }

    private static int getStepMillis() {
        // Seconds to ms: the default 15 gives 15000. A setting above 2147483 seconds would
        // overflow the int.
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    /**
     * The seek step of the forward button, in ms.
     */
    public static int getForwardOffset() {
        return getStepMillis();
    }

    /**
     * The seek step of the backward button, in ms (negative, for AudioController.seekBy).
     */
    public static int getBackwardOffset() {
        // The same step negated: 15 s gives -15000.
        return -getStepMillis();
    }

    public static int getForwardIcon() {
        return android.R.drawable.ic_media_ff;
    }

    public static int getBackwardIcon() {
        return android.R.drawable.ic_media_rew;
    }
}
