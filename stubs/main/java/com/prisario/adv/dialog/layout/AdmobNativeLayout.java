package com.prisario.adv.dialog.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's native ad layout, which is not part of this build. It does
 * nothing but let the project's code run: it stays an empty frame that layouts can name, and no
 * ad is ever bound to it.
 */
public class AdmobNativeLayout extends FrameLayout {

    public AdmobNativeLayout(Context context) {
        super(context);
    }

    public AdmobNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
