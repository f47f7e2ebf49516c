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
        SquareHelper.SquareSizer fromLayout = SquareHelper.fromAttributes(context, attrs);
        sizer = fromLayout != null ? fromLayout : SquareHelper.create(SquareHelper.BASE_WIDTH, 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int[] specs = sizer.getMeasureSpecs(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }
}
