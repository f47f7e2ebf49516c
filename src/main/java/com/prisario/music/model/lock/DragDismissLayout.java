/*
 * Lets a full-screen layout be swiped right to close its activity. onInterceptTouchEvent claims a
 * gesture over the children once it becomes a mostly horizontal rightward drag. onTouchEvent then
 * moves the layout with the finger and tracks speed in raw coordinates. On release it calls
 * settle, which slides the layout out and finishes the activity, or slides it back. Both touch
 * paths share the dragging flag and the down point.
 */
package com.prisario.music.model.lock;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Root of a lock screen that the user drags sideways to the right to leave. Released past a third
 * of its width, or flung to the right, it slides out and finishes its activity; otherwise it
 * slides back. A child that needs the drag for itself, such as the lyrics, turns the interception
 * off with setDisallowInterceptTouchEvent while its finger is down.
 */
public class DragDismissLayout extends FrameLayout {
    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system minimum, so only a firm flick dismisses without dragging a third
        // of the width.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * While set, the layout never takes a drag from its children.
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
        // Turning this on also ends a drag in progress, so the layout stops following the finger.
        if (disallow) {
            dragging = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disallowIntercept) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                trackVelocity(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                trackVelocity(event, false);
                // Claims the gesture only when the rightward move passes the slop and is more than
                // twice the vertical move. With slop 16, dx 30 and dy 10 starts a drag, while dx
                // 30 and dy 20 does not. Leftward moves never start one.
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                    // Rebasing downX makes the layout start at offset 0 instead of jumping by the
                    // slop already travelled.
                    downX = event.getRawX();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, and later events come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch, so the drag may start here.
                downX = event.getRawX();
                downY = event.getRawY();
                trackVelocity(event, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                // Reached when no child took the touch. This is the same slop test without the
                // vertical check, and it is skipped while a child disallows interception.
                if (!dragging && !disallowIntercept && event.getRawX() - downX > touchSlop) {
                    dragging = true;
                    downX = event.getRawX();
                }
                if (dragging) {
                    // Clamped at 0, so the layout never moves left of its place.
                    setTranslationX(Math.max(0f, event.getRawX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(event, false);
                float velocity = 0f;
                if (velocityTracker != null) {
                    // 1000 gives pixels per second, the unit of minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (dragging) {
                    dragging = false;
                    // Only a real lift can dismiss, and a cancel always slides back. With width
                    // 900, a release past 300 px, or a rightward speed above minFlingVelocity,
                    // dismisses.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (getTranslationX() > getWidth() / 3f || velocity > minFlingVelocity);
                    settle(dismiss);
                }
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent event, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        // Raw coordinates, as the layout itself moves under the finger.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(copy);
        copy.recycle();
    }

    private void settle(final boolean dismiss) {
        // The end action runs after the 200 ms slide, so the activity finishes once the layout is
        // off screen.
        animate().translationX(dismiss ? getWidth() : 0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (dismiss) {
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                        // No exit animation, since the layout has already slid away.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        }).start();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up, and returns null if none does.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
