package app.gesture;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private float firstPointerY;
    private int secondPointerIndex;
    private float secondPointerX;
    private float secondPointerY;
    private float firstPointerX;
    private float rotation;
    private boolean firstMove;
    private int firstPointerIndex;
    private OnRotateListener listener;

    public interface OnRotateListener {
        boolean onRotate(RotateGestureDetector rotateGestureDetector);
    }

    public static abstract class RotateListenerAdapter implements OnRotateListener {
    }

    // Angle between the line through the previous points and the line through the current points
    private float angleBetweenLines(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        // Each argument group is two points; atan2 of dy,dx gives each line's direction in degrees
        // in [-180, 180].
        return angleDelta((float) Math.toDegrees((float) Math.atan2((double) (f2 - f4), (double) (f - f3))), (float) Math.toDegrees((float) Math.atan2((double) (f6 - f8), (double) (f5 - f7))));
    }

    // Stores the difference of the two angles, normalised into [-180, 180]
    private float angleDelta(float f, float f2) {
        // Also overwrites the stored rotation, so getRotation reflects the last computed delta.
        this.rotation = (f2 % 360.0f) - (f % 360.0f);
        float f3 = this.rotation;
        // Wraps the result, e.g. 170 minus -170 gives 340, which becomes -20.
        if (f3 < -180.0f) {
            this.rotation = f3 + 360.0f;
        } else if (f3 > 180.0f) {
            this.rotation = f3 - 360.0f;
        }
        return this.rotation;
    }

    public RotateGestureDetector(OnRotateListener onRotateListener) {
        this.listener = onRotateListener;
        this.firstPointerIndex = -1;
        this.secondPointerIndex = -1;
    }

    public float getRotation() {
        return this.rotation;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x;
        float y;
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions: 0 down, 1 up, 2 move, 5 second pointer down, 6 second pointer up.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 6) {
                    if (actionMasked != 2) {
                        if (actionMasked == 5) {
                            // getX()/getY() read pointer index 0, so the second pointer's initial
                            // position is not its own; the first move resets rotation anyway.
                            this.secondPointerX = motionEvent.getX();
                            this.secondPointerY = motionEvent.getY();
                            this.secondPointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(motionEvent.getActionIndex()));
                            this.rotation = 0.0f;
                            this.firstMove = true;
                        }
                    } else if (!(this.firstPointerIndex == -1 || this.secondPointerIndex == -1 || motionEvent.getPointerCount() <= this.secondPointerIndex)) {
                        int i = this.firstPointerIndex;
                        float x3 = motionEvent.getX(i);
                        float y2 = motionEvent.getY(i);
                        int i2 = this.secondPointerIndex;
                        float x4 = motionEvent.getX(i2);
                        float y3 = motionEvent.getY(i2);
                        // The first move only records positions, giving a zero delta, so the stale
                        // start coordinates never produce a jump.
                        if (this.firstMove) {
                            this.rotation = 0.0f;
                            this.firstMove = false;
                            y = y3;
                            x = x4;
                        } else {
                            y = y3;
                            x = x4;
                            // Previous second-to-first line versus current line; result lands in
                            // rotation.
                            angleBetweenLines(this.secondPointerX, this.secondPointerY, this.firstPointerX, this.firstPointerY, x4, y, x3, y2);
                        }
                        // The listener is notified on every two-finger move, including the first
                        // with rotation 0.
                        if (this.listener != null) {
                            this.listener.onRotate(this);
                        }
                        // Current positions become the baseline for the next move's delta.
                        this.secondPointerX = x;
                        this.secondPointerY = y;
                        this.firstPointerX = x3;
                        this.firstPointerY = y2;
                    }
                } else {
                    this.secondPointerIndex = -1;
                }
            } else {
                this.firstPointerIndex = -1;
            }
        } else {
            this.firstPointerX = motionEvent.getX();
            this.firstPointerY = motionEvent.getY();
            MotionEvent motionEvent2 = motionEvent;
            this.firstPointerIndex = motionEvent2.findPointerIndex(motionEvent2.getPointerId(0));
            this.rotation = 0.0f;
            this.firstMove = true;
        }
        // Always consumes the event.
        return true;
    }
}
