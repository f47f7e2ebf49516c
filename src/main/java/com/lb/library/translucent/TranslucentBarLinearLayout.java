package com.lb.library.translucent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * A LinearLayout for a screen that draws behind a translucent navigation bar: it keeps its
 * content above the bar by padding its bottom by the bar's height, and fills the strip behind the
 * bar with the navigation bar colour (transparent at first). Where the window ends above the bar
 * the strip has no height. The status bar is left to the screen (a spacer sized for it).
 */
public class TranslucentBarLinearLayout extends LinearLayout {

    private final Paint barPaint = new Paint();
    private final int basePaddingBottom;
    private int barHeight;

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding from XML is captured once. Each inset pass adds the bar height to this base,
        // not to the current padding, so repeated passes do not stack.
        basePaddingBottom = getPaddingBottom();
        barPaint.setColor(Color.TRANSPARENT);
    }

    /** Colour of the strip behind the navigation bar. */
    public void setNavigationBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The bottom system inset. It is 0 where the window ends above the bar, which turns the
        // strip off.
        barHeight = insets.getSystemWindowInsetBottom();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + barHeight);
        invalidate();
        // Returned unconsumed, so the children see the same insets.
        return insets;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the strip covers anything reaching into the bottom padding.
        super.dispatchDraw(canvas);
        // Skipped when there is no bar, or when the colour is fully transparent, as it is by
        // default.
        if (barHeight > 0 && Color.alpha(barPaint.getColor()) != 0) {
            canvas.drawRect(0, getHeight() - barHeight, getWidth(), getHeight(), barPaint);
        }
    }
}
