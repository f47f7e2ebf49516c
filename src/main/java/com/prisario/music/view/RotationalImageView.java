/*
 * Spins an image like a record and draws a fixed ring on top. An ObjectAnimator drives setDegrees
 * from 0 to 359 over 30 seconds in an endless linear loop, and onDraw rotates the canvas by that
 * angle. The animator runs only while rotation is enabled and the view is attached. Pausing saves
 * the play time so that resuming continues from the same angle. Passing a different Music to
 * resetStateIfMusicChanged sends the disc back to zero.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.entity.Music;

public class RotationalImageView extends AppCompatImageView {

    /**
     * Length of one full turn, in milliseconds.
     */
    private static final int DURATION = 30000;
    private boolean isShowEdge = true;

    private long mCurrPlayTime;
    private float mDegrees;
    private Paint mPaint;
    private ObjectAnimator mObjectAnimator;
    private Music mMusic;

    private boolean mAttachToWindow;
    private boolean mRotateEnabled;


    public RotationalImageView(Context context) {
        this(context, null);
    }

    public RotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The property name "degrees" resolves to setDegrees by reflection, which is why that
        // setter is kept from shrinking. The one-argument constructor delegates here, so both
        // constructors build the animator and paint.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(-1);
        mObjectAnimator.setDuration(DURATION);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0x26FFFFFF);
        // The ring's thickness is the left padding read at construction, so later padding changes
        // don't alter it.
        mPaint.setStrokeWidth(getPaddingLeft());
        mPaint.setStyle(Paint.Style.STROKE);
    }

    private void calculateAnimatorRunning() {
        if (mRotateEnabled && mAttachToWindow) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void pauseAnimator() {
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            // Saved so that resumeAnimator can continue from this angle instead of starting again
            // at zero.
            mCurrPlayTime = mObjectAnimator.getCurrentPlayTime();
            mObjectAnimator.cancel();
        }
    }

    private void resetAnimator() {
        if (mObjectAnimator != null) {
            if (mObjectAnimator.isRunning()) {
                mObjectAnimator.cancel();
                // A running animator restarts from the beginning, so the angle jumps back to 0 and
                // the disc keeps spinning.
                mObjectAnimator.start();
            } else {
                // When paused, clearing the saved time makes the next resume begin at 0, and
                // setDegrees(0) redraws the still disc upright.
                mCurrPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    private void resumeAnimator() {
        if (mObjectAnimator != null && !mObjectAnimator.isRunning()) {
            mObjectAnimator.start();
            // Seeking after start moves the newly started loop to the saved point.
            mObjectAnimator.setCurrentPlayTime(mCurrPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachToWindow = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before super so that the pause happens while the view is still
        // attached.
        mAttachToWindow = false;
        calculateAnimatorRunning();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        // Only the image is rotated, because restore() runs before the ring is drawn and so the
        // ring stays unrotated.
        canvas.rotate(mDegrees, width / 2f, height / 2f);
        super.onDraw(canvas);
        canvas.restore();
        // The radius subtracts the stroke width so that the stroke stays inside the view. A 200 by
        // 200 view with a 10 px stroke gets radius 95, and the stroke covers 90 to 100 from the
        // centre.
        if (isShowEdge)
            canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - mPaint.getStrokeWidth()) / 2f, mPaint);
    }

    public void resetStateIfMusicChanged(Music music) {
        // music must not be null. The first call always resets because mMusic starts out null, and
        // passing an equal track again leaves the spin alone.
        if (!music.equals(mMusic)) {
            mMusic = music;
            resetAnimator();
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        // Skipping equal values avoids a redraw when the animator reports the same angle twice.
        if (this.mDegrees != degrees) {
            this.mDegrees = degrees;
            invalidate();
        }
    }

    public void setRingColor(int color) {
        mPaint.setColor(color);
        postInvalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (mRotateEnabled != rotateEnabled) {
            mRotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

    public void setShowEdge(boolean showEdge) {
        isShowEdge = showEdge;
        postInvalidate();
    }
}
