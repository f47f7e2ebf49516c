package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The translucent backdrop behind the fast-forward hint of the video player: the mirror image of
 * {@link OvalOverlayLeftView}, filling the view from its right edge with the arc bowing left.
 */
public class OvalOverlayRightView extends OvalOverlayLeftView {

    public OvalOverlayRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isMirrored() {
        return true;
    }
}
