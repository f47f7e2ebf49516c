package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Logger;

/**
 * A LinearLayoutManager (which measures a wrap_content list to its rows) that survives adapters whose data changed without the matching notify
 * call: the "Inconsistency detected" error RecyclerView throws during layout is logged and the
 * layout pass skipped, instead of crashing the app.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException, the type of RecyclerView's inconsistency error, is
        // caught; any other exception still propagates. After a caught one, the children stay as
        // far as the pass got.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("WrapContentLinearLayoutManager", e);
        }
    }
}
