/*
 * A CardView whose measurement can be reshaped by a SquareHelper.SquareSizer read from layout
 * attributes; without one it measures like a plain CardView. When a sizer is present, the view
 * first takes the sizes offered by the parent and hands them to the sizer. It then measures the
 * card with the two specs the sizer returns.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.prisario.music.view.square.SquareHelper;

public class SquareCardView extends CardView {

    private SquareHelper.SquareSizer squareProvider;

    public SquareCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        squareProvider = SquareHelper.fromAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareProvider != null) {
            // With a minimum of 0, an unspecified spec yields 0, so the sizer may receive zero for
            // that side.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int[] spec = squareProvider.getMeasureSpecs(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(spec[0], spec[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Passing null restores normal measuring. No layout is requested here, so the change only
     * applies at the next measure.
     */
    public void setSquare(SquareHelper.SquareSizer squareProvider) {
        this.squareProvider = squareProvider;
    }
}
