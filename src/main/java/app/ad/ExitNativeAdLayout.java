/*
 * Builds an exit-screen layout whose ad container holds a native ad view made by AdManager for the
 * given placement, and toggles that ad's inner layout from prepareView. When AdManager returns no
 * view, the container stays empty and adView stays null, so prepareView leaves it alone.
 */
package app.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import util.ViewUtils;

import ads.AdIds;
import ads.AdLayouts;
import ads.AdManager;

public class ExitNativeAdLayout extends NativeAdBase {

    private View adView;
    private String adPlacement;

    public ExitNativeAdLayout(Context context, String adPlacement) {
        super(context);
        this.adPlacement = adPlacement;
    }

    @Override
    public View prepareView(boolean loadAd) {
        View parent = super.prepareView(loadAd);
        if (adView != null) {
            ViewUtils.setHidden(adView, loadAd);
        }
        return parent;
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, boolean openAd) {
        View parent = inflater.inflate(AdLayouts.exitAd, null);
        View view = AdManager.getInstance().createNativeAdView(adPlacement, "exit_native_ad", AdLayouts.nativeAd);
        if (view != null) {
            // Keeps the inner layout found by id, not the whole created view; this is what
            // prepareView hides or shows.
            adView = view.findViewById(AdIds.admobNativeLayout);
            ((FrameLayout) parent.findViewById(AdIds.adContainer)).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return parent;
    }

}
