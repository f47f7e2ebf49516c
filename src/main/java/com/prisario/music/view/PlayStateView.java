/*
 * Draws three bars whose heights follow a sine wave of the uptime clock, each bar a third of a
 * period ahead of the one before. No state is kept between frames, so every instance shows the
 * same phase at the same moment. While the view is shown, each draw posts another redraw for the
 * next frame; once it stops being shown no redraw is posted and the motion stops until it is drawn
 * again.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * The "now playing" mark of a list row: three bars that rise and fall while the view is shown.
 */
public class PlayStateView extends View {

    private static final int BAR_COUNT = 3;
    private static final float PERIOD_MS = 900f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff888888);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shows the view (and its animation) or hides it (GONE).
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 16dp square plus padding, which the parent's spec may cap or fix.
        int size = DensityUtil.dp2px(getContext(), 16);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and the gaps between them are equally wide.
        float barWidth = width / (BAR_COUNT * 2 - 1);
        // Phase runs from 0 up to 1 over each 900 ms period.
        float phase = (SystemClock.uptimeMillis() % (long) PERIOD_MS) / PERIOD_MS;
        for (int i = 0; i < BAR_COUNT; i++) {
            double angle = 2 * Math.PI * (phase + i / (float) BAR_COUNT);
            // Level stays between 0.3 and 1: sine 1 gives 1.0, sine -1 gives 0.3, sine 0 gives
            // 0.65.
            float level = 0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(angle));
            float x = left + i * 2 * barWidth;
            canvas.drawRect(x, top + height * (1f - level), x + barWidth, top + height, paint);
        }
        // Checked on each frame so a view that is hidden or off screen stops scheduling redraws.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
