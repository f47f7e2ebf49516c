/*
 * Builds an exit-screen layout presenting a gift with its icon, title, description and an optional
 * poster image, where every tappable part opens the gift through GiftManager. inflateContent fills
 * the texts and icon and records the poster and description views. prepareView relies on those
 * views: it then decides on the poster and toggles the description with loadAd.
 */
package app.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.music.view.square.SquareHelper;
import com.prisario.music.view.square.SquareImageView;

import util.ViewUtils;

import ads.AdIds;
import ads.AdLayouts;
import gift.GiftManager;
import image.ImageLoader;

public class GiftImageLayout extends NativeAdBase implements View.OnClickListener {

    private final GiftEntity gift;
    private SquareImageView giftImage;
    private TextView descriptionView;

    public GiftImageLayout(Context context, GiftEntity gift) {
        super(context);
        this.gift = gift;
    }

    /**
     * Returns true only when loadAd is false, the gift has a poster path marked ready, and the
     * decoded bitmap exists with a positive width; any other case leaves the image untouched and
     * returns false so the caller hides it.
     */
    private boolean bindImage(SquareImageView imageView, boolean isLoadAd) {
        if (!isLoadAd && gift.getPosterPath() != null && gift.isPosterReady()) {
            Bitmap bitmap = ImageLoader.loadBitmap(gift.getPosterPath());
            if (bitmap != null && bitmap.getWidth() > 0) {
                imageView.setImageBitmap(bitmap);
                imageView.setSquare(SquareHelper.create(0, 0.5f));
                // The poster becomes clickable only once a bitmap is actually shown.
                imageView.setOnClickListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public View prepareView(boolean loadAd) {
        View parent = super.prepareView(loadAd);
        // Relies on inflateContent having set giftImage first; with no poster the view is set to
        // GONE, not INVISIBLE, so it takes no space.
        if (!bindImage(giftImage, loadAd)) {
            giftImage.setVisibility(View.GONE);
        }
        if (descriptionView != null) {
            ViewUtils.setHidden(descriptionView, loadAd);
        }
        return parent;
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, boolean openAd) {
        View parent = inflater.inflate(AdLayouts.exitGift, null);
        giftImage = parent.findViewById(AdIds.giftPoster);
        ImageView giftIcon = parent.findViewById(AdIds.giftIcon);
        TextView giftTitle = parent.findViewById(AdIds.giftTitle);
        descriptionView = parent.findViewById(AdIds.giftDescription);
        ImageLoader.loadIcon(giftIcon, gift.getIconPath());
        giftTitle.setText(gift.getTitle());
        descriptionView.setText(gift.getDescription());
        // Icon, title, description, click area and action button all share this listener, so each
        // of them opens the gift.
        giftIcon.setOnClickListener(this);
        giftTitle.setOnClickListener(this);
        descriptionView.setOnClickListener(this);
        parent.findViewById(AdIds.giftClickArea).setOnClickListener(this);
        parent.findViewById(AdIds.giftActionButton).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().openGift(gift);
    }

}
