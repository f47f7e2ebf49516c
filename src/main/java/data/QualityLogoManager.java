package data;

import app.music.MusicPreferences;

/**
 * Whether the quality logo manager is on, kept in the music preferences. The player screens
 * turn it off when they show the quality logo themselves.
 */
public class QualityLogoManager {
    /**
     * The stored value is read on every call, so a change made through setEnabled applies at once.
     */
    private static final String KEY = "quality_logo_manager_enabled";
    private static final QualityLogoManager INSTANCE = new QualityLogoManager();

    private QualityLogoManager() {
    }

    public static QualityLogoManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        // Counts as on until some screen has stored a choice.
        return MusicPreferences.getInstance().getBoolean(KEY, true);
    }

    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
    }
}
