package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scrolling behaviour of the content under an AppBarLayout, with a switch for dragging: while
 * dragging is off, the scrolling view's nested scrolling is turned off when it starts a scroll, so
 * its drags and flings no longer move the app bar; turning dragging on gives it back.
 */
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Dragging is on by default, so the plain scrolling behaviour applies until
     * setDragEnable(false).
     */
    private boolean dragEnable = true;

    /**
     * The last scrolling view whose nested scrolling this behaviour turned off, or null.
     */
    private View stoppedTarget;

    /**
     * All scrolling views whose nested scrolling this behaviour turned off.
     */
    private final List<View> stoppedTargets = new ArrayList<>();

    public DragViewBehavior() {
    }

    public DragViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turning dragging off acts only when the next nested scroll starts. Turning it on re-enables
     * every view stopped so far, not just the last. stoppedTarget is set whenever a view is added,
     * so it is non-null exactly when the list has entries.
     */
    public void setDragEnable(boolean enable) {
        dragEnable = enable;
        if (enable && stoppedTarget != null) {
            for (View stopped : stoppedTargets) {
                ViewCompat.setNestedScrollingEnabled(stopped, true);
            }
            stoppedTargets.clear();
            stoppedTarget = null;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild,
                                       View target, int axes, int type) {
        if (!dragEnable) {
            // The target then stops handing its scroll deltas to the CoordinatorLayout, so the app
            // bar, which may already have accepted this scroll, gets none of them.
            ViewCompat.setNestedScrollingEnabled(target, false);
            stoppedTarget = target;
            // Each view is held once, so it is re-enabled once however many scrolls it started
            // while dragging was off.
            if (!stoppedTargets.contains(target)) {
                stoppedTargets.add(target);
            }
            // With false, this behaviour takes no part in the scroll that is starting.
            return false;
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
    }
}
