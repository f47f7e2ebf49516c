package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts empty space between the rows of a list or the cells of a grid.
 *
 * In a linear list the space along the list (horizontalSpace for horizontal lists, verticalSpace
 * for vertical ones) goes before every row, before the first one only with drawFirst, and after
 * the last one only with drawLast; the other space goes on both sides across the list. In a grid
 * only the gaps between cells get space (horizontalSpace between columns, verticalSpace between
 * rows); the list's padding gives the outer margin. The first adCount positions are extra rows
 * (ads, headers) that get no space and are not counted.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private boolean drawFirst = true;
    private boolean drawLast = true;
    private int adCount;

    public SpaceItemDecoration(int space) {
        this(space, space);
    }

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }

    public SpaceItemDecoration setAdCount(int adCount) {
        // A negative count is treated as 0.
        this.adCount = Math.max(0, adCount);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
        int position = parent.getChildAdapterPosition(view);
        // Ad rows get no space, and the index below counts from the first row after them.
        if (position == RecyclerView.NO_POSITION || position < adCount) {
            return;
        }
        int index = position - adCount;
        int count = state.getItemCount() - adCount;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A grid with one column goes on to the list rules below.
        if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() > 1) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanSize = lookup.getSpanSize(position);
            // A full-width row in a grid gets no space.
            if (spanSize >= spanCount) {
                return;
            }
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            // Each cell takes its share of the column gaps, so all cells keep the same width.
            outRect.left = spanIndex * horizontalSpace / spanCount;
            // For example 3 columns, space 12: lefts 0, 4, 8 and rights 8, 4, 0, so each cell
            // loses 8 and each gap is 12; integer division can leave a pixel over.
            outRect.right = horizontalSpace - (spanIndex + spanSize) * horizontalSpace / spanCount;
            // Only rows after the row of the first non-ad position get space above them.
            int firstRow = lookup.getSpanGroupIndex(adCount, spanCount);
            if (lookup.getSpanGroupIndex(position, spanCount) > firstRow) {
                outRect.top = verticalSpace;
            }
            return;
        }
        // A one-column GridLayoutManager is a LinearLayoutManager too, so its orientation counts
        // here.
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        int along = horizontal ? horizontalSpace : verticalSpace;
        int across = horizontal ? verticalSpace : horizontalSpace;
        int before = index > 0 || drawFirst ? along : 0;
        // With a single row it gets space both before and after when both flags are set.
        int after = index == count - 1 && drawLast ? along : 0;
        if (horizontal) {
            outRect.set(before, across, after, across);
        } else {
            outRect.set(across, before, across, after);
        }
    }
}
