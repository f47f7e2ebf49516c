package app.media;

import prefs.PreferenceStore;

/**
 * How the video player shares the sound with other apps, kept in the "video_settings" preference
 * file.
 */
public class PlaySettings {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PlaySettings instance;

    private final PreferenceStore store = new PreferenceStore("video_settings");

    private PlaySettings() {
    }

    public static PlaySettings getInstance() {
        if (instance == null) {
            synchronized (PlaySettings.class) {
                if (instance == null) {
                    instance = new PlaySettings();
                }
            }
        }
        return instance;
    }

    /**
     * Whether video playback gives way to another app that takes the sound (pausing, or playing
     * softer for a short prompt); true until turned off.
     */
    public boolean getPlayList() {
        // An unset key reads as true.
        return store.getBoolean("video_audio_focus", true);
    }
}
