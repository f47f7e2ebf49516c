package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager whose list settles on the nearest item after a fling.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Makes recyclerView, which uses this manager, snap to its items.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Call it once for a RecyclerView. The new snap helper sets itself as the view's fling
        // listener, and SnapHelper throws IllegalStateException when one is already set.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }
}
