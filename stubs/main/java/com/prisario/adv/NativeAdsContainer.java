package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's native ad container, which is not part of this build. It does
 * nothing but let the project's code run: it stays an empty frame, no ad is ever loaded or
 * shown, and each load or refresh tells the listener there is no ad (a null view).
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Told when the container's ad view changes; null means no ad.
     */
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(View nativeAdView);
    }

    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ad group the service would load from; unused without the service. */
    public void setGroupName(String groupName) {
    }

    /** Whether the service would load and refresh on its own; unused without the service. */
    public void setAutoControl(boolean autoControl) {
    }

    /** The layout the service would inflate the ad into; unused without the service. */
    public void setInflateLayoutId(int layoutId) {
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    public void load() {
        notifyNoAd();
    }

    public void refresh() {
        notifyNoAd();
    }

    private void notifyNoAd() {
        if (listener != null) {
            listener.onNativeViewChanged(null);
        }
    }
}
