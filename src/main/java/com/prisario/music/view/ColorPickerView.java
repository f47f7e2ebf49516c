/*
 * Shows an HSV colour picker whose picked colour lives in the hsv array, which drawing and touch
 * handling both read and write. onSizeChanged lays out the square and the bar inside the padding
 * and builds the bar's shader. onDraw rebuilds the square's shader only when the rounded hue has
 * changed since the last build. A touch down chooses the square or the bar by its x, and each
 * later move or up on that gesture changes only that part through track, which redraws and reports
 * the new colour. setColor writes hsv without reporting it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * An HSV colour picker: a saturation/brightness square for the current hue and, to its right, a
 * vertical hue bar. Dragging in either changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        /** The colour the user has picked so far. */
        void onAccentSelected(int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFF0000};
    /**
     * Which part the current gesture drives: set on down and cleared on up or cancel, so track
     * does nothing while it is TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SQUARE = 1;
    private static final int TOUCH_HUE = 2;

    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /**
     * Hue in degrees from 0 up to but not including 360, then saturation and value from 0 to 1.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final int hueBarWidth;
    private final int gap;
    private final float markerRadius;
    /**
     * The rounded hue the square's shader was built for; -1 forces a rebuild on the next draw, as
     * after a resize.
     */
    private int squareShaderHue = -1;
    private int touchTarget = TOUCH_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hueBarWidth = DensityUtil.dp2px(context, 24);
        gap = DensityUtil.dp2px(context, 12);
        markerRadius = DensityUtil.dp2px(context, 6);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        markerPaint.setColor(Color.WHITE);
        markerPaint.setShadowLayer(2f, 0f, 0f, 0x80000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows this colour (its alpha is ignored) without telling the listener.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dp2px(getContext(), 200);
        // Asks for a 200dp square plus the gap, the bar and the padding, and lets the parent's
        // spec cap or fix that. For example, at 2 px per dp this is 400 + 24 + 48 = 472 px wide
        // before padding.
        setMeasuredDimension(resolveSize(size + gap + hueBarWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both areas are inset by markerRadius on every side, so a marker drawn at an edge stays
        // inside the view.
        float left = getPaddingLeft() + markerRadius;
        float top = getPaddingTop() + markerRadius;
        float bottom = h - getPaddingBottom() - markerRadius;
        float right = w - getPaddingRight() - markerRadius;
        hueRect.set(right - hueBarWidth, top, right, bottom);
        // Math.max stops the square's right edge from passing its left edge when the view is too
        // narrow; onDraw then skips drawing.
        squareRect.set(left, top, Math.max(left, hueRect.left - gap), bottom);
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
        squareShaderHue = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        // Keyed on whole degrees, so hues such as 119.6 and 120.3 both round to 120 and reuse one
        // shader.
        int hue = Math.round(hsv[0]);
        if (hue != squareShaderHue) {
            // White to the pure hue across, overlaid with clear to black downwards.
            int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
            Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // MULTIPLY scales the across colour by the down gradient: the top row runs from white
            // to the pure hue and the bottom row is black.
            squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
            squareShaderHue = hue;
        }
        canvas.drawRect(squareRect, squarePaint);
        canvas.drawRect(hueRect, huePaint);

        // Saturation grows from left to right and value falls from top to bottom; s = 0.5 and v =
        // 0.25 in a 400 px square at left 10 and top 10 give a marker at 210, 310.
        float sx = squareRect.left + hsv[1] * squareRect.width();
        float sy = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(sx, sy, markerRadius, markerPaint);
        // The hue gradient runs from 360 at the top to 0 at the bottom.
        float hy = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        // The hue marker is a stroked band that sticks out past the bar by half a marker radius on
        // each side.
        canvas.drawRect(hueRect.left - markerRadius / 2, hy - markerRadius / 2, hueRect.right + markerRadius / 2, hy + markerRadius / 2, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Anything right of the middle of the gap drives the hue bar, and that choice
                // holds for the whole gesture even if the finger then crosses over.
                if (x >= hueRect.left - gap / 2f) {
                    touchTarget = TOUCH_HUE;
                } else {
                    touchTarget = TOUCH_SQUARE;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                track(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                track(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                track(x, y);
                touchTarget = TOUCH_NONE;
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void track(float x, float y) {
        if (touchTarget == TOUCH_HUE) {
            // Top of the bar is 360 degrees, which wraps to 0, and the bottom is 0; a touch a
            // quarter of the way down gives a fraction of 0.25 and a hue of 270.
            float fraction = clamp((y - hueRect.top) / hueRect.height());
            hsv[0] = (1f - fraction) * 360f;
            if (hsv[0] >= 360f) {
                hsv[0] = 0f;
            }
        } else if (touchTarget == TOUCH_SQUARE) {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            // HSVToColor without an alpha argument yields a fully opaque colour.
            listener.onAccentSelected(Color.HSVToColor(hsv));
        }
    }

    private static float clamp(float value) {
        // NaN comes from 0 / 0 when an area has zero width or height; it is pinned to 0 rather
        // than passed on.
        if (Float.isNaN(value)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value));
    }
}
