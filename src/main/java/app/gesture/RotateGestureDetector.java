/*
 * Tracks two touch pointers and reports, on each move, how many degrees the line between them
 * turned since the previous move. onTouchEvent records the first pointer on ACTION_DOWN and the
 * second on ACTION_POINTER_DOWN. Each ACTION_MOVE that has both pointers gets the angle change
 * through angleBetweenLines and angleDelta, stores it in rotation and calls the listener, which
 * reads it back with getRotation. Previous positions and rotation are shared fields, so one
 * gesture is followed at a time. An up of either pointer stops updates until the next down.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private float firstPointerY;
    private int secondPointerIndex;
    private float secondPointerX;
    private float secondPointerY;
    private float firstPointerX;
    private float rotation;
    /**
     * Set by each down, so the next move stores positions and reports a rotation of 0 rather than
     * comparing against the down-time coordinates.
     */
    private boolean firstMove;
    private int firstPointerIndex;
    private OnRotateListener listener;

    public interface OnRotateListener {
        boolean onRotate(RotateGestureDetector rotateGestureDetector);
    }

    /**
     * Declares no methods, so subclasses still implement onRotate.
     */
    public static abstract class RotateListenerAdapter implements OnRotateListener {
    }

    // Angle between the line through the previous points and the line through the current points
    private float angleBetweenLines(float prevX1, float prevY1, float prevX2, float prevY2, float curX1, float curY1, float curX2, float curY2) {
        // atan2 of each pair's difference gives the direction from the second given point to the
        // first, in degrees.
        return angleDelta((float) Math.toDegrees((float) Math.atan2((double) (prevY1 - prevY2), (double) (prevX1 - prevX2))), (float) Math.toDegrees((float) Math.atan2((double) (curY1 - curY2), (double) (curX1 - curX2))));
    }

    // Stores the difference of the two angles, normalised into [-180, 180]
    private float angleDelta(float fromAngle, float toAngle) {
        // Example: going from 170 to -170 gives -340, which is below -180 and becomes 20, the
        // short way round. With the screen's downward y axis, a positive value is a clockwise
        // turn.
        this.rotation = (toAngle % 360.0f) - (fromAngle % 360.0f);
        float delta = this.rotation;
        if (delta < -180.0f) {
            this.rotation = delta + 360.0f;
        } else if (delta > 180.0f) {
            this.rotation = delta - 360.0f;
        }
        return this.rotation;
    }

    public RotateGestureDetector(OnRotateListener onRotateListener) {
        this.listener = onRotateListener;
        this.firstPointerIndex = -1;
        this.secondPointerIndex = -1;
    }

    /**
     * Holds the degrees turned since the previous move only, not the total over the gesture.
     */
    public float getRotation() {
        return this.rotation;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x;
        float y;
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_POINTER_UP) {
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                            this.secondPointerX = motionEvent.getX();
                            this.secondPointerY = motionEvent.getY();
                            this.secondPointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(motionEvent.getActionIndex()));
                            this.rotation = 0.0f;
                            this.firstMove = true;
                        }
                    } else if (!(this.firstPointerIndex == -1 || this.secondPointerIndex == -1 || motionEvent.getPointerCount() <= this.secondPointerIndex)) {
                        // Reached only when both pointer indices are set and the event still has
                        // enough pointers to read the second one.
                        int firstIndex = this.firstPointerIndex;
                        float firstX = motionEvent.getX(firstIndex);
                        float firstY = motionEvent.getY(firstIndex);
                        int secondIndex = this.secondPointerIndex;
                        float secondX = motionEvent.getX(secondIndex);
                        float secondY = motionEvent.getY(secondIndex);
                        if (this.firstMove) {
                            this.rotation = 0.0f;
                            this.firstMove = false;
                            y = secondY;
                            x = secondX;
                        } else {
                            y = secondY;
                            x = secondX;
                            // The return value is ignored because angleDelta has already stored it
                            // in rotation.
                            angleBetweenLines(this.secondPointerX, this.secondPointerY, this.firstPointerX, this.firstPointerY, secondX, y, firstX, firstY);
                        }
                        if (this.listener != null) {
                            this.listener.onRotate(this);
                        }
                        // The current positions become the baseline for the next move.
                        this.secondPointerX = x;
                        this.secondPointerY = y;
                        this.firstPointerX = firstX;
                        this.firstPointerY = firstY;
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
        // Every event is reported as consumed.
        return true;
    }
}
