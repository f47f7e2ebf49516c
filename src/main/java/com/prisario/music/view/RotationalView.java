/*
 * Draws a drawable rotated inside a square area centred in the view, optionally with a filled
 * circular shadow behind it. An endless 30-second ObjectAnimator spins it by calling setDegrees.
 * The view measures itself square, and updateBounds picks the drawing square from the padded size
 * and the current mode whenever the size, effect mode or shadow flag changes. The animator runs
 * only while rotation is enabled, the view is attached and both the view and its window are
 * visible. Every change to one of these goes through calculateAnimatorRunning, which either pauses
 * and saves the play time or resumes from it.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import res.DrawableLoader;
import util.DensityUtil;
import util.Logger;
import util.ScreenUtil;

public class RotationalView extends AppCompatImageView {


    /**
     * Held here rather than in ImageView so that onDraw can place it inside bounds; getDrawable
     * returns this field.
     */
    private Drawable drawable;

    private ObjectAnimator animator;
    private boolean rotateEnabled;
    private boolean attachedToWindow;

    private final Rect bounds;
    private long playTime;

    private float degrees;
    /**
     * Fraction of the padded side used in normal mode; effectRatio is used instead in effect mode.
     */
    private float normalRatio = 0.82F;
    private float effectRatio = 0.7F;
    private int shadowWidth;
    private boolean effectMode = false;
    private boolean showShadow = false;
    private Paint shadowPaint;

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtil.init(context, true);
        bounds = new Rect();
        animator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        animator.setDuration(30000);
        shadowWidth = DensityUtil.dp2px(context, 5);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x26000000);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    // Centers a square drawing area inside the padded view, shrunk by the current mode's ratio.
    private void updateBounds(int width, int height) {
        // Before layout the size is zero, so calls from the setters keep the old bounds, and
        // onSizeChanged computes them once the real size is known.
        if (width <= 0 || height <= 0)
            return;
        width = width - getPaddingLeft() - getPaddingRight();
        height = height - getPaddingTop() - getPaddingBottom();
        int sideLength = Math.min(width, height);
        if (effectMode) {
            sideLength = (int) (sideLength * effectRatio);
        } else {
            sideLength = (int) (sideLength * normalRatio);
            // The compound assignment truncates back to int. With a scaled side of 164 and
            // shadowWidth 13, 164 + (0.5 − 13) = 151.5 becomes 151, which leaves room for the
            // shadow drawn outside bounds.
            if (showShadow)
                sideLength += (0.5f - shadowWidth);
        }
        if (sideLength > 0) {
            bounds.set(0, 0, sideLength, sideLength);
            // Integer halves centre the square: a padded width of 200 and a side of 151 give an
            // offset of 24.
            bounds.offsetTo(getPaddingLeft() + (width - sideLength) / 2, getPaddingTop() + (height - sideLength) / 2);
        }
    }

    private void calculateAnimatorRunning() {
        // Both checks are needed so that the spin also pauses when only the window is hidden.
        boolean show = getVisibility() == View.VISIBLE && getWindowVisibility() == View.VISIBLE;
        if (rotateEnabled && attachedToWindow && show) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void pauseAnimator() {
        if (animator != null && animator.isRunning()) {
            // Saved so that the next resume continues from the same angle.
            playTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    private void resumeAnimator() {
        if (animator != null && !animator.isRunning()) {
            animator.setCurrentPlayTime(playTime);
            animator.start();
        }
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The rotation uses the centre of bounds, not the centre of the view, so the image spins
        // in place even with uneven padding.
        canvas.rotate(degrees, bounds.centerX(), bounds.centerY());
        if (!effectMode && showShadow) {
            // For the example above the radius is 151 / 2 + 13 = 88.5, so the shadow reaches
            // shadowWidth past the edge of the image.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f + shadowWidth, shadowPaint);
        }
        if (drawable != null) {
            drawable.setBounds(bounds);
            // A failing drawable is logged instead of breaking the draw pass.
            try {
                drawable.draw(canvas);
            } catch (Exception e) {
                Logger.error("RotationalView", e);
            }
        }
    }

    // Forces a square size based on the smaller measured side.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 300 by 500 measurement becomes 300 by 300, because the second pass uses the width spec
        // for both sides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        calculateAnimatorRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        calculateAnimatorRunning();
    }

    @Keep
    public void setDegrees(float degrees) {
        if (this.degrees != degrees) {
            this.degrees = degrees;
            // postInvalidate is used so that the redraw request is valid from any thread.
            postInvalidate();
        }
    }

    public void setEffectMode(boolean effectMode) {
        // Bounds are recomputed right away, and the redraw follows.
        this.effectMode = effectMode;
        updateBounds(getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // super.setImageDrawable isn't called, so ImageView keeps no reference to the image and
        // only this class's onDraw draws it.
        this.drawable = drawable;
        postInvalidate();
    }

    public void setImageDrawable(int resId) {
        setImageDrawable(DrawableLoader.getDrawable(getContext(), resId));
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

    public void setShadowColor(int shadowColor) {
        shadowPaint.setColor(shadowColor);
        postInvalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        updateBounds(getWidth(), getHeight());
        postInvalidate();
    }


}
