package ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service, which is not part of this build. It does nothing but let the
 * project's code run: no ad SDK is started and no ad is ever loaded or shown.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Where the ad service would start; there is no service, so nothing starts.
     */
    public void init(Activity activity, boolean firstStart) {
    }

    /**
     * The native ad view for a placement, inflated from layout; always null, since no ad is
     * loaded. Callers leave the ad container empty then.
     */
    public View createNativeAdView(String placement, String name, int layout) {
        return null;
    }
}
