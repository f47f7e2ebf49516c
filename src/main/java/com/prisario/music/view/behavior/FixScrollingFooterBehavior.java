package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A DragViewBehavior for content with a footer at its bottom. The scrolling behaviour makes the
 * content as tall as the space under the collapsed app bar, so while the app bar is expanded the
 * bottom of the content lies below the CoordinatorLayout; this pads the content's bottom by that
 * hidden part, so a footer there stays on screen.
 */
public class FixScrollingFooterBehavior extends DragViewBehavior {

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The superclass runs first because it moves the child under the app bar, and the hidden
        // part is measured from that new position.
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        // For example, a child bottom of 2000 in a parent 1800 tall gives 200 px of padding. Once
        // the bar is collapsed the bottom fits and the padding drops to 0.
        int hidden = Math.max(0, child.getBottom() - parent.getHeight());
        // setPadding requests a layout and this runs on every app bar move, so it is called only
        // on a real change.
        if (child.getPaddingBottom() != hidden) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), hidden);
        }
        return changed;
    }
}
