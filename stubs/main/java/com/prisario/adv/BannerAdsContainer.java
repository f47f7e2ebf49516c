package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner container, which is not part of this build. It does
 * nothing but let the project's code run: it stays an empty frame and no banner is ever loaded
 * or shown.
 */
public class BannerAdsContainer extends FrameLayout {

    public BannerAdsContainer(Context context) {
        super(context);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the service may show a banner here; no banner is shown either way. */
    public void setAdEnable(boolean enable) {
    }
}
