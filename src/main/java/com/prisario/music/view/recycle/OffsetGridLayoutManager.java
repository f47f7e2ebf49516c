/*
 * Keeps the height of each laid-out row, keyed by the row's first adapter position. The heights
 * are refreshed from the attached children after each layout and scroll, and dropped from the
 * first changed position on when items are added, removed or moved. The scroll offset is then the
 * sum of the remembered rows above the first attached row, plus how far that row sits past the top
 * padding.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that reports the real vertical scroll offset in pixels, also for rows of
 * different heights: it remembers the height of each laid-out row. It accepts a null state.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {

    // Row height by the adapter position of the row's first item.
    private final SparseIntArray rowHeights = new SparseIntArray();

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // This runs after super, so the children are read at their final places.
        rememberRows();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        rememberRows();
        return scrolled;
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        forgetRowsFrom(positionStart);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        forgetRowsFrom(positionStart);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        // A move shifts every row from the lower of the two positions on.
        forgetRowsFrom(Math.min(from, to));
    }

    private void forgetRowsFrom(int position) {
        // Keys sort ascending, so this trims the tail. A row holding position starts fewer than
        // spanCount items before it: with 3 spans and position 7, keys from 5 up are removed.
        for (int i = rowHeights.size() - 1; i >= 0 && rowHeights.keyAt(i) > position - getSpanCount(); i--) {
            rowHeights.removeAt(i);
        }
    }

    private void rememberRows() {
        // A row's height is its tallest attached child. Rows that are off screen keep their
        // remembered heights.
        SparseIntArray seen = new SparseIntArray();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int rowStart = getRowStart(position);
            int height = getDecoratedMeasuredHeight(child);
            if (height > seen.get(rowStart)) {
                seen.put(rowStart, height);
            }
        }
        for (int i = 0; i < seen.size(); i++) {
            rowHeights.put(seen.keyAt(i), seen.valueAt(i));
        }
    }

    private int getRowStart(int position) {
        SpanSizeLookup lookup = getSpanSizeLookup();
        int start = position;
        while (start > 0 && lookup.getSpanGroupIndex(start - 1, getSpanCount())
                == lookup.getSpanGroupIndex(position, getSpanCount())) {
            start--;
        }
        return start;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int firstRow = getRowStart(getPosition(first));
        int offset = getPaddingTop() - getDecoratedTop(first);
        // Rows that were never laid out count as 0. For example, rows at 0 (200 px) and 2 (300 px)
        // above a first row at 4, whose top is 50 px past the padding, give 550.
        for (int i = 0; i < rowHeights.size(); i++) {
            if (rowHeights.keyAt(i) < firstRow) {
                offset += rowHeights.valueAt(i);
            }
        }
        return offset;
    }
}
