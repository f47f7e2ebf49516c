package ads;

import com.ezmusicplayer.demo.R;

/**
 * View ids in the exit-screen ad and gift layouts of AdLayouts.
 */
public final class AdIds {
    /** The native ad view inside AdLayouts.nativeAd. */
    public static final int admobNativeLayout = R.id.admob_native_layout;
    /** The frame the native ad view is added to. */
    public static final int adContainer = R.id.ad_container;
    /** The gift row of exitGiftAd. */
    public static final int giftLayout = R.id.gift_layout;
    /**
     * The gift's icon, title and description.
     */
    public static final int giftIcon = R.id.gift_icon;
    public static final int giftTitle = R.id.gift_title;
    public static final int giftDescription = R.id.gift_description;
    /** The poster of exitGift. */
    public static final int giftPoster = R.id.gift_poster;
    /** The row of exitGift around the icon, title and button. */
    public static final int giftClickArea = R.id.gift_click_area;
    /**
     * The action button of exitGift.
     */
    public static final int giftActionButton = R.id.gift_action_button;

    /**
     * Holds constants only and is never instantiated.
     */
    private AdIds() {
    }
}
