/*
 * Draws a trimming bar: a translucent mask outside a selected window of a track, a border around
 * that window, a handle drawable on each outer edge, an optional position line, and a blinking
 * three-dot indicator. onSizeChanged lays out the track between two handle-wide margins, and
 * onDraw renders everything from the leftRange/rightRange/position fractions and touchMode. Touch
 * input is handled only once setScrollPaintBitmap has turned blinking off and the view is enabled.
 * A touch picks a mode on down, and each x is then turned into a track fraction and passed to the
 * public setters. The setters store the value, request a redraw and notify the listener.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import res.DrawableLoader;
import app.styleables.StyleableIds;

import util.ColorUtils;
import util.ViewUtils;

public class VideoCutRangeView extends View {
    /**
     * Callbacks get fractions of the track width. fromUser is true for changes made by touch and
     * whatever the caller passes for programmatic changes.
     */
    public interface OnRangeChangeListener {
        void onPositionChanged(VideoCutRangeView view, boolean fromUser, float position);

        void onRangeChanged(VideoCutRangeView view, boolean fromUser, float left, float right);
    }

    private OnRangeChangeListener rangeListener;

    /**
     * Each drawable stays null when its attribute is absent, and each draw step skips null ones.
     */
    private Drawable scrollIndicator, leftHandle, rightHandle;
    private int indicatorHeight;
    private int indicatorGap;
    /**
     * The handle rects get their size in onSizeChanged and are moved on every drawHandles call.
     * They are also the hit areas on touch down, so hit-testing uses the last drawn positions.
     */
    private Rect leftHandleRect, rightHandleRect, trackRect;
    private int maskColor;
    private int borderColor;
    private int indicatorColor;
    private float lineWidth;
    private float borderWidth;
    private Paint paint;
    /**
     * Both range fields are fractions of trackRect's width. The setters store them without
     * clamping.
     */
    private float leftRange = 0f;
    private float rightRange = 1f;
    private float position;
    // 0: idle, 1: position line, 2: dragging left handle, 3: dragging right handle
    private int touchMode;
    /**
     * Cycles through -1, 0 and 1 to pick which of the three indicator dots is drawn at full size
     * and alpha.
     */
    private int frameIndex = 0;
    private boolean blinkEnabled;
    /**
     * The smallest gap allowed between the left and right fractions. It is enforced only during
     * handle drags and defaults to 0.
     */
    private float minRange;

    /**
     * Advances frameIndex every 200 ms: 0 becomes 1, and 1 becomes 2, which is wrapped to -1,
     * giving the loop -1, 0, 1. It reposts itself until onDetachedFromWindow removes it.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            frameIndex += 1;
            if (frameIndex == 2) {
                frameIndex = -1;
            }
            postInvalidate();
            postDelayed(this, 200);
        }
    };

    /**
     * Without attrs, indicatorHeight and indicatorGap stay 0 and all three drawables stay null.
     * The defaults are a translucent black mask, a white border, a green line and 2 px strokes.
     */
    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = 0x4D000000;
        borderColor = Color.WHITE;
        blinkEnabled = true;
        indicatorColor = 0xFF00FF00;
        borderWidth = 2;
        lineWidth = 2;
        if (attrs != null) {
            // The TypedArray indexes are positions in StyleableIds.videoCutRangeViewAttrs, so
            // reordering that array changes which attribute each read returns.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.videoCutRangeViewAttrs);
            int leftHandleResId = typedArray.getResourceId(0, 0);
            if (leftHandleResId != 0) {
                leftHandle = DrawableLoader.getDrawable(context, leftHandleResId);
            }
            int rightHandleResId = typedArray.getResourceId(9, 0);
            if (rightHandleResId != 0) {
                rightHandle = DrawableLoader.getDrawable(context, rightHandleResId);
            }
            int scrollIndicatorResId = typedArray.getResourceId(1, 0);
            if (scrollIndicatorResId != 0) {
                scrollIndicator = DrawableLoader.getDrawable(context, scrollIndicatorResId);
            }
            maskColor = typedArray.getColor(4, maskColor);
            borderColor = typedArray.getColor(7, borderColor);
            indicatorColor = typedArray.getColor(5, indicatorColor);
            borderWidth = typedArray.getDimension(8, borderWidth);
            lineWidth = typedArray.getDimension(6, lineWidth);
            // The defaults 24 and 12 are raw pixel values, used only when the attribute is
            // missing.
            indicatorHeight = typedArray.getDimensionPixelOffset(2, 24);
            indicatorGap = typedArray.getDimensionPixelOffset(3, 12);
            typedArray.recycle();
        }
        leftHandleRect = new Rect();
        rightHandleRect = new Rect();
        trackRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Draws three copies of one drawable, centred at the track centre plus -1, 0 and +1 times
     * (height + gap). With height 24 and gap 12, the centres are at cx-36, cx and cx+36. The copy
     * matching frameIndex is full size at full alpha. The others are inset by 10% per side (2 px
     * at 24) and drawn at 102 of 255 alpha. getBounds returns the drawable's own Rect, so the
     * inset shrinks the bounds in place until the next setBounds.
     */
    private void drawScrollIndicator(Canvas canvas) {
        if (blinkEnabled && scrollIndicator != null) {
            int top = trackRect.top + (trackRect.height() - indicatorHeight) / 2;
            int bottom = top + indicatorHeight;
            int inset = (int) (indicatorHeight * .1f);
            for (int i = -1; i < 2; i++) {
                int center = trackRect.centerX() + i * (indicatorHeight + indicatorGap);
                scrollIndicator.setBounds(center - indicatorHeight / 2, top, center + indicatorHeight / 2, bottom);
                if (i == frameIndex) {
                    scrollIndicator.setAlpha(0xff);
                } else {
                    scrollIndicator.getBounds().inset(inset, inset);
                    scrollIndicator.setAlpha(0xff * 2 / 5);
                }
                scrollIndicator.draw(canvas);
            }
        }
    }

    /**
     * Shown only in mode 1. x = track left + width * position + half the line width, so position 0
     * puts the line just inside the left edge of the track.
     */
    private void drawCutLine(Canvas canvas) {
        if (touchMode != 1) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(indicatorColor);
        float center = trackRect.left + trackRect.width() * position + lineWidth / 2f;
        canvas.drawLine(center, trackRect.top, center, trackRect.bottom, paint);
    }

    /**
     * The mask starts at x=0, so it also covers the left handle margin. Vertically the border is
     * inset by half its width so the stroke stays inside the view height. Horizontally it is
     * pushed out by half its width so it sits on the window edges.
     */
    private void drawMask(Canvas canvas) {
        float left = trackRect.left + trackRect.width() * this.leftRange;
        float right = trackRect.left + trackRect.width() * this.rightRange;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawRect(0, trackRect.top, left, trackRect.bottom, paint);
        canvas.drawRect(right, trackRect.top, getWidth(), trackRect.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        float halfBorder = borderWidth / 2;
        canvas.drawRect(left - halfBorder, trackRect.top + halfBorder, right + halfBorder, trackRect.bottom - halfBorder, paint);
    }

    /**
     * The left handle's right side sits on the left edge of the window, and the right handle's
     * left side sits on the right edge, so both stay outside the selection. At leftRange 0 and
     * rightRange 1 they fill the two margins exactly. The handle being dragged gets STATE_ACTIVE.
     */
    private void drawHandles(Canvas canvas) {
        int left = (int) (trackRect.left + trackRect.width() * leftRange - leftHandleRect.width());
        int right = (int) (trackRect.left + trackRect.width() * rightRange);

        leftHandleRect.offsetTo(left, trackRect.top);
        rightHandleRect.offsetTo(right, trackRect.top);
        if (leftHandle != null) {
            leftHandle.setBounds(leftHandleRect);
            leftHandle.setState(touchMode == 2 ? ColorUtils.STATE_ACTIVE : ColorUtils.STATE_NORMAL);
            leftHandle.draw(canvas);
        }
        if (rightHandle != null) {
            rightHandle.setBounds(rightHandleRect);
            rightHandle.setState(touchMode == 3 ? ColorUtils.STATE_ACTIVE : ColorUtils.STATE_NORMAL);
            rightHandle.draw(canvas);
        }
    }

    /**
     * x values outside the track are ignored rather than clamped. The left drag is capped at
     * rightRange - minRange: with right 0.8, min 0.1 and a touch at 0.75, left becomes 0.7. The
     * right drag has a matching floor of leftRange + minRange. Any other mode moves the position
     * line.
     */
    private void updateRangeByTouch(float x) {
        float left = trackRect.left;
        if (x < left || x > trackRect.right) {
            return;
        }
        if (touchMode == 2) {
            float range = (x - left) / trackRect.width();
            setLeftRange(Math.min(range, rightRange - minRange), true);
        } else if (touchMode == 3) {
            float range = (x - left) / trackRect.width();
            setRightRange(Math.max(range, leftRange + minRange), true);
        } else {
            float range = (x - left) / trackRect.width();
            setPosition(range, true);
        }
    }

    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    /**
     * Both current fractions go to the listener, not only the one that changed.
     */
    public void setLeftRange(float leftRange, boolean fromUser) {
        this.leftRange = leftRange;
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onRangeChanged(this, fromUser, this.leftRange, rightRange);
        }
    }

    /**
     * Switches an idle view to mode 1 so the line shows even after a programmatic call. A drag
     * mode in progress is left as it is.
     */
    public void setPosition(float position, boolean fromUser) {
        this.position = position;
        if (touchMode == 0) {
            touchMode = 1;
        }
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onPositionChanged(this, fromUser, position);
        }
    }

    public void setRightRange(float rightRange, boolean fromUser) {
        this.rightRange = rightRange;
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onRangeChanged(this, fromUser, leftRange, this.rightRange);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop starts only while blinking is still on. Once it has started, turning blinking
        // off does not stop the posts, but drawScrollIndicator then draws nothing.
        if (blinkEnabled) {
            post(blinkRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the self-reposting runnable so it does not keep invalidating a detached view.
        removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order is the layering: the mask is at the bottom and the indicator dots are on top.
        drawMask(canvas);
        drawCutLine(canvas);
        drawHandles(canvas);
        drawScrollIndicator(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle width keeps the left handle's intrinsic aspect ratio at the view height. An
        // intrinsic 20x60 drawable at h=120 gives 40. Both handles use this width, and the track
        // excludes one handle width on each side.
        int handleWidth = 2;
        if (leftHandle != null) {
            handleWidth = (int) (h * leftHandle.getIntrinsicWidth() / (float) leftHandle.getIntrinsicHeight());
        }
        leftHandleRect.set(0, 0, handleWidth, h);
        rightHandleRect.set(0, 0, handleWidth, h);
        trackRect.set(handleWidth, 0, w - handleWidth, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view consumes every gesture even when it ignores it.
        if (!blinkEnabled && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The hit-test uses the handle rects from the last draw, and y must also fall
                    // inside them.
                    if (leftHandleRect.contains(x, y)) {
                        touchMode = 2;
                    } else if (rightHandleRect.contains(x, y)) {
                        touchMode = 3;
                    } else {
                        // A down outside both handles shows the line at its old position; the
                        // position only changes on move or up.
                        touchMode = 1;
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateRangeByTouch(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    updateRangeByTouch(event.getX());
                    // Handle drags end idle, but mode 1 stays, so the position line remains
                    // visible after release.
                    if (touchMode == 2 || touchMode == 3) {
                        touchMode = 0;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends a drag without applying the last x.
                    if (touchMode == 2 || touchMode == 3) {
                        touchMode = 0;
                    }
                    postInvalidate();
                    break;
            }
        }
        return true;
    }

    /**
     * Read only by updateRangeByTouch, so it has no effect on the setters.
     */
    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setOnViewRangeChangedListener(OnRangeChangeListener listener) {
        this.rangeListener = listener;
    }

    /**
     * Turns off the blinking indicator and, with it, turns on touch handling. The bitmap becomes
     * the background drawn under the mask.
     */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        blinkEnabled = false;
        ViewUtils.setBackground(this, new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Wrapping and mutate keep the tint off other users of the same drawables. The handles get a
     * ColorUtils state list instead of a single tint, so their colour can follow the state set in
     * drawHandles. The tint colour also becomes the cut-line colour.
     */
    public void setTintColor(int tintColor) {
        this.indicatorColor = tintColor;
        if (scrollIndicator != null) {
            Drawable drawable = DrawableCompat.wrap(scrollIndicator).mutate();
            DrawableCompat.setTint(drawable, tintColor);
            scrollIndicator = drawable;
        }
        if (leftHandle != null) {
            Drawable drawable = DrawableCompat.wrap(leftHandle).mutate();
            DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(-1, tintColor));
            leftHandle = drawable;
        }
        if (rightHandle != null) {
            Drawable drawable = DrawableCompat.wrap(rightHandle).mutate();
            DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(-1, tintColor));
            rightHandle = drawable;
        }
        postInvalidate();
    }

}
