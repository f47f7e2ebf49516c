/*
 * Measures the image view with exact specs derived from its sizer, so its bounds follow the ratio
 * rather than the drawable's size. setSquare swaps the sizer and measures again.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView sized by a SquareSizer: square unless the layout (squareRatio, squareBase) or
 * setSquare says otherwise.
 */
public class SquareImageView extends AppCompatImageView {

    private SquareHelper.SquareSizer sizer;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizer = SquareHelper.fromAttributesOrSquare(context, attrs);
    }

    public void setSquare(SquareHelper.SquareSizer sizer) {
        this.sizer = sizer;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With base height and ratio 1.5, a 200 px height gives an exact 300 px width. A null
        // sizer passes the specs through unchanged.
        int[] specs = SquareHelper.getMeasureSpecs(sizer, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
