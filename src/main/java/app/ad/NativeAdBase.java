package app.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the exit-screen content views (an ad, a gift, or both). prepareView inflates the
 * content once, with inflateContent, and returns it; subclasses then show or hide their parts
 * for whether an ad is loading.
 */
public abstract class NativeAdBase {
    /**
     * Subclasses use this context for their own views.
     */
    protected final Context context;
    private View contentView;

    public NativeAdBase(Context context) {
        this.context = context;
    }

    /**
     * The content view, inflated on the first call.
     *
     * @param loadAd true while an ad is loading into the view
     */
    public View prepareView(boolean loadAd) {
        // loadAd counts only on the first call. Later calls return the same view whatever they
        // pass, so subclasses must update their parts themselves.
        if (contentView == null) {
            contentView = inflateContent(LayoutInflater.from(context), loadAd);
        }
        return contentView;
    }

    /**
     * Inflates the content and binds its views.
     */
    protected abstract View inflateContent(LayoutInflater inflater, boolean openAd);
}
