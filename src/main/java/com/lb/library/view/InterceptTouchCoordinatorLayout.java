package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A CoordinatorLayout that can keep touches from its behaviors: while setInterceptTouchEvent(true)
 * it handles touches itself like a plain ViewGroup, so its children still get them but a bottom
 * sheet inside cannot be dragged.
 */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    private boolean interceptTouchEvent;

    public InterceptTouchCoordinatorLayout(Context context) {
        super(context);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With true, touches no longer reach the behaviors of the children.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        // Applies from the next touch event on.
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The behaviors decide in super whether to take the gesture (a sheet drag).
        return !interceptTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // CoordinatorLayout's own onTouchEvent passes touches to behaviors, for example a drag
        // starting on empty space. Returning false here keeps them out too.
        return !interceptTouchEvent && super.onTouchEvent(ev);
    }
}
