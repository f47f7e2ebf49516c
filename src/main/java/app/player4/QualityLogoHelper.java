/*
 * Holds the show-quality-logo flag, read from preferences when the class loads and false by
 * default. Turning it on outside legacy SDKs disables QualityLogoManager, and each change asks
 * AudioController to refresh the playlist.
 */
package app.player4;

import app.music.MusicPreferences;

import data.QualityLogoManager;

import util.SdkVersion;

public abstract class QualityLogoHelper {
    private static boolean showQualityLogo = MusicPreferences.getInstance()
            .getBoolean("show_quality_logo", false);

    public static void setShowQualityLogo(boolean show) {
        showQualityLogo = show;
        if (!SdkVersion.isLegacy() && show) {
            QualityLogoManager.getInstance().setEnabled(false);
        }
        AudioController.getInstance().notifyPlayListChanged();
    }
}
