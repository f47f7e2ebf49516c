/*
 * Replaces the incoming measure specs with the exact ones its sizer derives before FrameLayout
 * measures, and lets code swap the sizer at runtime.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout sized by a SquareSizer: square unless the layout (squareRatio, squareBase) or
 * setSquare says otherwise.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareHelper.SquareSizer sizer;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizer = SquareHelper.fromAttributesOrSquare(context, attrs);
    }

    public void setSquare(SquareHelper.SquareSizer sizer) {
        this.sizer = sizer;
        // The new ratio takes effect only on the next measure pass, which this requests. A null
        // sizer restores plain FrameLayout measuring.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = SquareHelper.getMeasureSpecs(sizer, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
