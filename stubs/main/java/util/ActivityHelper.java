package util;

import android.app.Activity;

/**
 * Stand-in for the ad and rating service's activity hooks, which are not rebuilt. The service
 * would show its interstitials when a screen is first created and after the rating flow; here
 * nothing is shown and both hooks only let the project's code run.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Called when the in-app rating flow has ended.
     */
    public static void onRateFinished(Activity activity) {
    }

    /**
     * Called when a screen is created for the first time (not on a restore).
     */
    public static void onFirstCreate(Activity activity, boolean showAd) {
    }
}
