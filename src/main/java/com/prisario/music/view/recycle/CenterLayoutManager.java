/*
 * Lays out a RecyclerView list and, on a smooth scroll, animates the target item until its center
 * meets the center of the list's visible area. smoothScrollToPosition starts a
 * CenterSmoothScroller, which overrides the offset calculation and the scroll speed of
 * LinearSmoothScroller.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call builds a new scroller bound to the requested position, so a later call replaces
     * any scroll still in progress.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the shift from the view's center to the box's center, whatever the snap
         * preference. Example: box 0..1000 and view 100..300 give 500 - 200 = 300.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Milliseconds per pixel scaled by screen density. At 480 dpi this is about 0.21 ms per
         * pixel, so a 1000 px scroll takes about 208 ms.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 100f / displayMetrics.densityDpi;
        }
    }
}
