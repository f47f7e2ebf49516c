/*
 * Builds an exit-screen layout that pairs a gift entry, showing the gift's icon, title and
 * description, with a native ad view from AdManager placed in the ad container. prepareView passes
 * its loadAd flag to the hide helper for both the gift block and the ad's inner layout. A click
 * anywhere on the gift block opens the gift through GiftManager.
 */
package app.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.dialog.layout.AdmobNativeLayout;
import com.prisario.appwall.GiftEntity;

import util.ViewUtils;

import ads.AdIds;
import ads.AdLayouts;
import ads.AdManager;
import gift.GiftManager;
import image.ImageLoader;

public class GiftAdLayout extends NativeAdBase implements View.OnClickListener {

    private String adPlacement;
    private final GiftEntity gift;
    /**
     * Stays null when AdManager creates no ad view; prepareView checks for that.
     */
    private AdmobNativeLayout admobLayout;
    private ViewGroup giftLayout;

    public GiftAdLayout(Context context, String adPlacement, GiftEntity gift) {
        super(context);
        this.adPlacement = adPlacement;
        this.gift = gift;
    }

    @Override
    public View prepareView(boolean loadAd) {
        View parent = super.prepareView(loadAd);
        if (admobLayout != null) {
            ViewUtils.setHidden(admobLayout, loadAd);
        }
        if (giftLayout != null) {
            ViewUtils.setHidden(giftLayout, loadAd);
        }
        return parent;
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, boolean openAd) {
        View parent = inflater.inflate(AdLayouts.exitGiftAd, null);
        // The whole gift block is the click target, and onClick ignores which view was tapped.
        giftLayout = parent.findViewById(AdIds.giftLayout);
        giftLayout.setOnClickListener(this);
        ImageView giftImage = giftLayout.findViewById(AdIds.giftIcon);
        TextView giftTitle = giftLayout.findViewById(AdIds.giftTitle);
        TextView giftText = giftLayout.findViewById(AdIds.giftDescription);
        ImageLoader.loadIcon(giftImage, gift.getIconPath());
        giftTitle.setText(gift.getTitle());
        giftText.setText(gift.getDescription());

        // Uses the same placement tag and ad layout as ExitNativeAdLayout; a null result leaves
        // the container empty.
        View view = AdManager.getInstance().createNativeAdView(adPlacement, "exit_native_ad", AdLayouts.nativeAd);
        if (view != null) {
            admobLayout = view.findViewById(AdIds.admobNativeLayout);
            ((FrameLayout) parent.findViewById(AdIds.adContainer)).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return parent;
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().openGift(gift);
    }

}
