package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the gift wall's animated menu icon, which is not part of this build. It does
 * nothing but let the project's code run: a plain frame holding the children its layout gives
 * it, with no animation between them.
 */
public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context) {
        super(context);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
