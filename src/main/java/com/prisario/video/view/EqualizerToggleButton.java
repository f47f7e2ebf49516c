package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.music.view.SelectBox;

import util.DensityUtil;

/**
 * An on/off switch of the video equalizer screen: a {@link SelectBox} (a tap toggles the selected
 * state and reports it) drawn as a rounded track with a round thumb, at the right on a track in
 * the select colour when selected, at the left on a grey track otherwise.
 */
public class EqualizerToggleButton extends SelectBox {

    private static final int OFF_TRACK_COLOR = 0xff8a8a8a;
    private static final int THUMB_COLOR = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int thumbInset;
    private int selectColor = 0xff2196f3;

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbInset = DensityUtil.dp2px(context, 3);
    }

    /** Colour of the track when selected. */
    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DensityUtil.dp2px(getContext(), 48);
        int height = DensityUtil.dp2px(getContext(), 28);
        // The default is 48x28 dp, and resolveSize lets an exact or smaller parent spec override
        // it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when padding leaves no room, so the radii below are never negative.
        if (right <= left || height <= 0) {
            return;
        }
        track.set(left, top, right, bottom);
        float radius = height / 2f;
        paint.setColor(isSelected() ? selectColor : OFF_TRACK_COLOR);
        if (!isEnabled()) {
            // setColor has just made the colour opaque, so this halves it, e.g. 0xff to 0x7f, when
            // disabled.
            paint.setAlpha(paint.getAlpha() / 2);
        }
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits 3 dp inside the track: a 28 dp track gives a 14 dp radius and an 11 dp
        // thumb.
        float thumbRadius = radius - thumbInset;
        float cx = isSelected() ? right - radius : left + radius;
        // setColor resets the alpha, so the thumb is opaque even when the view is disabled.
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
