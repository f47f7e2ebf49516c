package ads;

import com.ezmusicplayer.demo.R;

/**
 * Layout resources of the exit-screen ad and gift views.
 */
public final class AdLayouts {
    /** A gift with its poster, icon, title, description and action button. */
    public static final int exitGift = R.layout.exit_gift;
    /** A gift row above a container for a native ad. */
    public static final int exitGiftAd = R.layout.exit_gift_ad;
    /** A container for a native ad. */
    public static final int exitAd = R.layout.exit_ad;
    /** The native ad view itself. */
    public static final int nativeAd = R.layout.native_ad;

    /**
     * Holds constants only and is never instantiated.
     */
    private AdLayouts() {
    }
}
