package startup;

import app.advert.AdSettings;

/**
 * The first step of the application setup: counts this start of the app in the app-open count
 * the ad settings keep.
 */
public final class Startup {

    private Startup() {
    }

    public static void init() {
        // Every call adds one, so call this once per start of the app.
        AdSettings.setAppOpenCount(AdSettings.getAppOpenCount() + 1);
    }
}
