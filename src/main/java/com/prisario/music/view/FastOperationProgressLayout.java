package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.music.entity.Music;

/**
 * A touch layer over the cover of the player page. A tap is a click and a long press a long
 * click. A double tap on the left half seeks backward and on the right half forward; further
 * taps on that side soon after each seek once more. While seeking, the side is shaded by a
 * curved mask and a ripple spreads from each tap. Seeking is off for a song that cannot play
 * (none, the placeholder, or no duration).
 */
public class FastOperationProgressLayout extends FrameLayout {

    public interface OnSeekListener {
        void onLongClick();

        void onClick();

        /**
         * direction is 0 backward and 1 forward; delta counts the taps of this seek run.
         */
        void onSeek(int direction, int delta);
    }

    /**
     * How long after the last tap further taps keep seeking, in ms.
     */
    private static final long SEEK_WINDOW = 700;
    /**
     * How long a ripple spreads and fades, in ms.
     */
    private static final long RIPPLE_DURATION = 400;

    private final GestureDetector gestureDetector;
    private final Paint maskPaint;
    private final Paint ripplePaint;
    private final Path maskPath = new Path();
    private OnSeekListener onSeekListener;
    private Music music;
    /**
     * -1 while not seeking, else the direction of the current run.
     */
    private int seekDirection = -1;
    private int seekCount;
    private float rippleX;
    private float rippleY;
    private long rippleStart;
    /**
     * Ends a seek run; used by the timeout, by setMusic and on detach.
     */
    private final Runnable endSeek = new Runnable() {
        @Override
        public void run() {
            seekDirection = -1;
            seekCount = 0;
            invalidate();
        }
    };

    public FastOperationProgressLayout(Context context) {
        this(context, null);
    }

    public FastOperationProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0x33FFFFFF);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(0xFFFFFFFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector get the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on the seeking side while a run is on seeks again at once.
                if (seekDirection != -1 && directionAt(e.getX()) == seekDirection) {
                    seek(e);
                    return true;
                }
                // Otherwise the tap goes on to the single-tap or double-tap handling.
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only when no second tap followed; during a run taps never count as a
                // click.
                if (seekDirection == -1 && onSeekListener != null) {
                    onSeekListener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (canSeek()) {
                    // A switch of side restarts the count: two taps left then a double tap right
                    // gives onSeek(1, 1).
                    if (seekDirection != directionAt(e.getX())) {
                        seekCount = 0;
                    }
                    seek(e);
                } else if (onSeekListener != null) {
                    onSeekListener.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press during a run is ignored.
                if (seekDirection == -1 && onSeekListener != null) {
                    onSeekListener.onLongClick();
                }
            }
        });
    }

    public void setOnSeekListener(OnSeekListener listener) {
        onSeekListener = listener;
    }

    /**
     * The song of the page; a new song ends any seek run.
     */
    public void setMusic(Music music) {
        this.music = music;
        // The pending timeout is dropped and the reset run at once, so the new song starts with no
        // run.
        removeCallbacks(endSeek);
        endSeek.run();
    }

    private boolean canSeek() {
        return music != null && music.getId() != -1 && music.getDuration() > 0;
    }

    private int directionAt(float x) {
        return x < getWidth() / 2f ? 0 : 1;
    }

    private void seek(MotionEvent e) {
        seekDirection = directionAt(e.getX());
        seekCount++;
        rippleX = e.getX();
        rippleY = e.getY();
        rippleStart = System.currentTimeMillis();
        removeCallbacks(endSeek);
        // Each seek moves the end of the run to 700 ms after this tap.
        postDelayed(endSeek, SEEK_WINDOW);
        if (onSeekListener != null) {
            onSeekListener.onSeek(seekDirection, seekCount);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always true: the detector sees every event and no touch reaches the views behind.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending reset so it never fires after detach, and clears the run now.
        removeCallbacks(endSeek);
        endSeek.run();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seekDirection == -1) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // The seeking side, closed by an arc bulging towards the middle.
        maskPath.reset();
        if (seekDirection == 0) {
            maskPath.moveTo(0, 0);
            // The mask covers 35% of the width at top and bottom; the curve's control point at 50%
            // makes it reach 42.5% at mid-height.
            maskPath.lineTo(width * 0.35f, 0);
            maskPath.quadTo(width * 0.5f, height / 2f, width * 0.35f, height);
            maskPath.lineTo(0, height);
        } else {
            maskPath.moveTo(width, 0);
            maskPath.lineTo(width * 0.65f, 0);
            maskPath.quadTo(width * 0.5f, height / 2f, width * 0.65f, height);
            maskPath.lineTo(width, height);
        }
        maskPath.close();
        canvas.drawPath(maskPath, maskPaint);
        // Wall-clock time since the last seek, so every seek restarts the ripple.
        long elapsed = System.currentTimeMillis() - rippleStart;
        if (elapsed < RIPPLE_DURATION) {
            float fraction = elapsed / (float) RIPPLE_DURATION;
            // Alpha fades from 0x55 to 0 while the radius grows to 40% of the longer side; at 200
            // ms both are half-way.
            ripplePaint.setAlpha((int) (0x55 * (1f - fraction)));
            canvas.save();
            // The ripple stays inside the shaded side.
            canvas.clipPath(maskPath);
            canvas.drawCircle(rippleX, rippleY, Math.max(width, height) * 0.4f * fraction, ripplePaint);
            canvas.restore();
            // Redraws only until the ripple ends; the mask then stays until the run ends.
            postInvalidateOnAnimation();
        }
    }
}
