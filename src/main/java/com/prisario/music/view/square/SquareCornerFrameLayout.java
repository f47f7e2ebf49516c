/*
 * Measures like CornerFrameLayout, but with exact specs from a sizer read once from the layout, so
 * the rounded clip follows the ratio-derived size.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CornerFrameLayout sized by a SquareSizer: square unless the layout (squareRatio, squareBase)
 * says otherwise.
 */
public class SquareCornerFrameLayout extends CornerFrameLayout {

    private final SquareHelper.SquareSizer sizer;

    public SquareCornerFrameLayout(Context context) {
        this(context, null);
    }

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizer = SquareHelper.fromAttributesOrSquare(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an AT_MOST 400 px width with the default square sizer yields an exact 400
        // by 400. An unspecified width counts as 0.
        int[] specs = SquareHelper.getMeasureSpecs(sizer, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
