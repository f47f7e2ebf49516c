package app.music;

import android.content.Context;

/**
 * Remembers how the player controls were last reached: whether the track list on screen was
 * opened from a music set list (albums, artists, folders, genres).
 */
public final class MusicControlUtil {

    private static final String KEY_OPENED_FROM_SET = "opened_from_set";

    private MusicControlUtil() {
    }

    /**
     * Stores whether the current track list was opened from a music set list.
     */
    public static void setOpenedFromSet(Context context, boolean fromSet) {
        // Overwrites any earlier value; readers find it under opened_from_set in MusicPreferences.
        MusicPreferences.getInstance().putBoolean(KEY_OPENED_FROM_SET, fromSet);
    }
}
