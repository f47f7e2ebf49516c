/*
 * Draws a track, a mark at each step and a thumb, all placed within trackRect. updateBounds
 * recomputes trackRect whenever the size or a thumb drawable changes. Step i sits at the fraction
 * i / maxStep along the track. A touch sets tracking and touchX; onDraw then follows the finger,
 * and finishTracking rounds the released position to the nearest step. The listener hears that
 * tracking has stopped before it hears any step change.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ezmusicplayer.demo.R;

import util.DensityUtil;
import util.DrawableUtils;

/**
 * A horizontal seek bar with a few fixed steps (android:max + 1 of them, four by default). Each
 * step is marked by the background thumb drawable and the chosen one by the step thumb. While
 * dragged the thumb follows the finger; on release it snaps to the nearest step.
 */
public class StepSeekBar extends View {

    public interface OnStepChangedListener {

        /** The user settled on a different step. */
        void onStepChanged(StepSeekBar seekBar, int step);

        /** The user started (true) or stopped (false) dragging. */
        void onStepTrackingChanged(StepSeekBar seekBar, boolean tracking);
    }

    /**
     * The track span is inset on both ends by half the widest thumb, so thumbs drawn at the first
     * and last steps stay inside the view.
     */
    private final Rect trackRect = new Rect();
    private final int trackThickness;
    private Drawable progressDrawable;
    private Drawable backgroundThumb;
    private Drawable stepThumb;
    private OnStepChangedListener listener;
    private int maxStep;
    private int step;
    private boolean tracking;
    /**
     * The raw finger x is stored here and clamped to the track only when it is used.
     */
    private float touchX;

    public StepSeekBar(Context context) {
        this(context, null);
    }

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepSeekBar);
        // A floor of 1 keeps the divisions by maxStep in stepX and finishTracking from being by
        // zero.
        maxStep = Math.max(1, a.getInt(R.styleable.StepSeekBar_android_max, 3));
        step = Math.max(0, Math.min(maxStep, a.getInt(R.styleable.StepSeekBar_android_progress, 0)));
        a.recycle();
        trackThickness = DensityUtil.dp2px(context, 4);
        setProgressDrawable(DrawableUtils.createProgressDrawable(0x33888888, 0xff888888, trackThickness / 2f));
        setBackgroundThumbDrawable(createOval(DensityUtil.dp2px(context, 8), 0xff888888));
        setStepThumbDrawable(createOval(DensityUtil.dp2px(context, 16), 0xffffffff));
        setClickable(true);
    }

    private static Drawable createOval(int size, int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        oval.setSize(size, size);
        return oval;
    }

    public void setOnStepChangedListener(OnStepChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows this step (clamped to the steps there are) without telling the listener.
     */
    public void setProgress(int step) {
        this.step = Math.max(0, Math.min(maxStep, step));
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = attach(progressDrawable, drawable);
        // The played layer is set to full level because onDraw shows progress by clipping that
        // layer, not by its level.
        if (drawable instanceof LayerDrawable) {
            Drawable progressLayer = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (progressLayer != null) {
                progressLayer.setLevel(10000);
            }
        }
        // Before the first layout the width is 0; onSizeChanged runs this again once the real size
        // is known.
        updateBounds();
    }

    /** The mark drawn at every step. */
    public void setBackgroundThumbDrawable(Drawable drawable) {
        backgroundThumb = attach(backgroundThumb, drawable);
        // A new thumb can change the measured height, so layout is requested as well as new
        // bounds.
        requestLayout();
        updateBounds();
    }

    /** The thumb drawn at the chosen step. */
    public void setStepThumbDrawable(Drawable drawable) {
        stepThumb = attach(stepThumb, drawable);
        requestLayout();
        updateBounds();
    }

    /**
     * The old drawable is detached and the new one given this view as callback. With
     * verifyDrawable also accepting it, the new drawable's invalidations reach this view. Its
     * state is synced to the view's current state.
     */
    private Drawable attach(Drawable old, Drawable drawable) {
        if (old != null) {
            old.setCallback(null);
        }
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
        invalidate();
        return drawable;
    }

    private static int width(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, which counts here as 0.
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicWidth());
    }

    private static int height(Drawable drawable) {
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the tallest of the track and the two thumbs; 120 dp is the preferred
        // width.
        int thickness = Math.max(trackThickness, Math.max(height(stepThumb), height(backgroundThumb)));
        int w = DensityUtil.dp2px(getContext(), 120) + getPaddingLeft() + getPaddingRight();
        int h = thickness + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        // For example, a 32 px step thumb gives an inset of 16; on a 300 px view with no padding
        // the track runs from 16 to 284.
        int inset = Math.max(width(stepThumb), width(backgroundThumb)) / 2;
        int centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
        trackRect.set(getPaddingLeft() + inset, centerY - trackThickness / 2,
                getWidth() - getPaddingRight() - inset, centerY - trackThickness / 2 + trackThickness);
        if (progressDrawable != null) {
            progressDrawable.setBounds(trackRect);
        }
    }

    private float stepX(int index) {
        // For example, with left 16, width 268 and maxStep 3, step 1 lies at 16 + 89.3 = 105.3.
        return trackRect.left + trackRect.width() * index / (float) maxStep;
    }

    private float thumbX() {
        if (tracking) {
            // While dragging, the thumb follows the finger but is held within the track ends.
            return Math.max(trackRect.left, Math.min(trackRect.right, touchX));
        }
        return stepX(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumbX = thumbX();
        if (progressDrawable != null) {
            Drawable background = null;
            Drawable played = null;
            if (progressDrawable instanceof LayerDrawable) {
                background = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background);
                played = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
            }
            // A drawable without a progress layer is drawn whole. Otherwise the background is
            // drawn first and the played layer is clipped from the track's left edge to the thumb,
            // so the filled part follows the thumb.
            if (played == null) {
                progressDrawable.draw(canvas);
            } else {
                if (background != null) {
                    background.draw(canvas);
                }
                canvas.save();
                canvas.clipRect(trackRect.left, trackRect.top, thumbX, trackRect.bottom);
                played.draw(canvas);
                canvas.restore();
            }
        }
        int cy = trackRect.centerY();
        if (backgroundThumb != null) {
            // All maxStep + 1 marks are drawn before the thumb, so the thumb covers the mark it
            // sits on.
            for (int i = 0; i <= maxStep; i++) {
                drawCentered(canvas, backgroundThumb, Math.round(stepX(i)), cy);
            }
        }
        if (stepThumb != null) {
            drawCentered(canvas, stepThumb, Math.round(thumbX), cy);
        }
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, int cx, int cy) {
        int w = width(drawable);
        int h = height(drawable);
        // The right and bottom edges are derived from the left and top, so an odd size keeps its
        // exact width and height.
        drawable.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        drawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press anywhere on the view starts a drag. The parent is told not to intercept
                // so that it cannot take the gesture over.
                tracking = true;
                touchX = event.getX();
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStepTrackingChanged(this, true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    touchX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    touchX = event.getX();
                    // A cancel ends the drag without applying it, so the step stays as it was.
                    finishTracking(event.getActionMasked() == MotionEvent.ACTION_UP);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The step is found by rounding the release fraction. For example, touchX 200 on a track from
     * 16 with width 268 gives 0.687 × 3 = 2.06, which rounds to step 2.
     */
    private void finishTracking(boolean apply) {
        tracking = false;
        setPressed(false);
        int newStep = step;
        if (apply && trackRect.width() > 0) {
            float fraction = (touchX - trackRect.left) / trackRect.width();
            newStep = Math.max(0, Math.min(maxStep, Math.round(fraction * maxStep)));
        }
        invalidate();
        if (listener != null) {
            listener.onStepTrackingChanged(this, false);
        }
        // The step change is reported only when the rounded step differs from the current one, and
        // after the tracking-stopped callback.
        if (newStep != step) {
            step = newStep;
            if (listener != null) {
                listener.onStepChanged(this, newStep);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        for (Drawable drawable : new Drawable[]{progressDrawable, backgroundThumb, stepThumb}) {
            // The view is redrawn only when a stateful drawable actually changed its look for the
            // new state.
            if (drawable != null && drawable.isStateful() && drawable.setState(state)) {
                invalidate();
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || who == backgroundThumb || who == stepThumb || super.verifyDrawable(who);
    }
}
