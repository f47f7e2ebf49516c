/*
 * Draws a row of NumberLockView.PASSWORD_LENGTH circles. The first inputCount circles are filled
 * in the theme colour and the rest are outlined in the text colour. The keypad is attached with
 * setLockView, and callers move the fill through setInputCount. clearInput resets both this row
 * and the attached keypad. The wanted size comes from a dp radius and gap plus padding, and
 * drawing centres the row in whatever space the layout grants.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import skin.Theme;
import skin.ThemeManager;
import util.DensityUtil;

/**
 * The masked input of a {@link NumberLockView}: one circle per password digit, filled for each
 * digit typed. Clearing it also clears the keypad and lets it take key presses again.
 */
public class NumberPwdView extends View {

    /**
     * A single Paint serves both filled and outlined circles, so each branch in onDraw must set
     * its own style and colour before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius;
    private final int dotGap;
    private NumberLockView lockView;
    private int inputCount;

    public NumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are converted from dp to pixels once, so the dots follow screen density.
        dotRadius = DensityUtil.dp2px(context, 7);
        dotGap = DensityUtil.dp2px(context, 20);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 1.5f));
    }

    /** The keypad whose input this view shows. */
    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }

    /** Fills the first count circles. */
    public void setInputCount(int count) {
        inputCount = count;
        invalidate();
    }

    /** Empties the circles and the keypad's input, and enables the keypad. */
    public void clearInput() {
        setInputCount(0);
        // Without an attached keypad only the circles are emptied.
        if (lockView != null) {
            lockView.clearInput();
            lockView.setCanClick(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = NumberLockView.PASSWORD_LENGTH;
        // For a count of 4, radius r and gap g the row is 8r + 3g wide, plus the horizontal
        // padding.
        int width = getPaddingLeft() + getPaddingRight() + count * dotRadius * 2 + (count - 1) * dotGap;
        int height = getPaddingTop() + getPaddingBottom() + dotRadius * 2;
        // resolveSize lets an exact or smaller size from the parent win over the wanted one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int count = NumberLockView.PASSWORD_LENGTH;
        int rowWidth = count * dotRadius * 2 + (count - 1) * dotGap;
        // This is the centre of the first circle: left padding, plus half the spare width, plus
        // one radius. If the view is narrower than the row, the spare is negative and the row
        // overflows equally on both sides.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + dotRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = paint.getStrokeWidth();
        for (int i = 0; i < count; i++) {
            float cx = startX + i * (dotRadius * 2 + dotGap);
            if (i < inputCount) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(theme.getThemeColor());
                canvas.drawCircle(cx, cy, dotRadius, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(theme.getTextColor());
                // The radius shrinks by half the stroke, so the outline's outer edge meets the
                // filled circle's edge and empty dots look the same size as filled ones.
                canvas.drawCircle(cx, cy, dotRadius - stroke / 2f, paint);
            }
        }
    }
}
