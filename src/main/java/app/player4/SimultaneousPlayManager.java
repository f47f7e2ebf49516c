package app.player4;

import app.music.MusicPreferences;
import focus.AudioFocusManager;

/**
 * Simultaneous play: when on, the music player does not take the audio focus, so it keeps
 * playing alongside other apps and they alongside it.
 */
public class SimultaneousPlayManager {
    private static final String KEY = "simultaneous_play";
    private static volatile SimultaneousPlayManager instance;

    private SimultaneousPlayManager() {
    }

    public static SimultaneousPlayManager getInstance() {
        if (instance == null) {
            synchronized (SimultaneousPlayManager.class) {
                if (instance == null) {
                    instance = new SimultaneousPlayManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean(KEY, false);
    }

    /**
     * Stores the setting; turning it on gives back the focus the player holds.
     */
    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
        if (enabled) {
            AudioFocusManager.getInstance().abandonFocus();
        }
    }
}
