package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid: spacing between cells, horizontalEdge at the left and right of each
 * row and verticalEdge above the first row and below the last. Every cell gets the same width.
 * Rows that fill the whole width (headers) get no space of their own.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final GridLayoutManager layoutManager;
    private final int spacing;
    private final int horizontalEdge;
    private final int verticalEdge;

    /**
     * Spacing between the cells and around the grid alike, for the list's own GridLayoutManager.
     */
    public GridSpacingDecoration(int spacing) {
        this(null, spacing, spacing, spacing);
    }

    public GridSpacingDecoration(GridLayoutManager layoutManager, int spacing, int horizontalEdge, int verticalEdge) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A layout manager passed in wins over the list's own; with neither, the list counts as
        // one column.
        GridLayoutManager grid = layoutManager;
        if (grid == null && parent.getLayoutManager() instanceof GridLayoutManager) {
            grid = (GridLayoutManager) parent.getLayoutManager();
        }
        int spanCount = grid == null ? 1 : grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid == null ? null : grid.getSpanSizeLookup();
        int spanSize = lookup == null ? 1 : lookup.getSpanSize(position);
        // Full-width rows in a grid get no offsets, but with one column every row goes on and gets
        // the edges.
        if (spanCount > 1 && spanSize >= spanCount) {
            return;
        }
        int column = lookup == null ? 0 : lookup.getSpanIndex(position, spanCount);
        int lastColumn = column + spanSize - 1;
        // Every cell's left + right adds up to the same total, so all cells are equally wide:
        // left of column i is edge + i * (spacing - total).
        float total = (2f * horizontalEdge + (spanCount - 1) * spacing) / spanCount;
        // For example 3 columns, edge 16, spacing 8: total 16, lefts 16, 8, 0 and rights 0, 8, 16,
        // which gives gaps of 8 and edges of 16.
        float left = horizontalEdge + column * (spacing - total);
        // A cell spanning several columns takes its right side from its last column.
        float lastLeft = horizontalEdge + lastColumn * (spacing - total);
        outRect.left = Math.round(left);
        outRect.right = Math.round(total - lastLeft);

        // With no lookup every position is a row of its own.
        int row = lookup == null ? position : lookup.getSpanGroupIndex(position, spanCount);
        int lastPosition = state.getItemCount() - 1;
        int lastRow = lookup == null ? lastPosition : lookup.getSpanGroupIndex(lastPosition, spanCount);
        // The first row of cells gets the top edge even when full-width header rows come before
        // it; every other row gets spacing above.
        int firstCellRow = firstCellRow(lookup, spanCount, state.getItemCount());
        outRect.top = row == firstCellRow ? verticalEdge : spacing;
        // If the last position is a full-width row, that row is lastRow and no cell gets the
        // bottom edge.
        if (row == lastRow) {
            outRect.bottom = verticalEdge;
        }
    }

    /** The row of the first position that is a cell rather than a full-width row. */
    private static int firstCellRow(GridLayoutManager.SpanSizeLookup lookup, int spanCount, int itemCount) {
        if (lookup == null) {
            return 0;
        }
        for (int i = 0; i < itemCount; i++) {
            if (lookup.getSpanSize(i) < spanCount) {
                return lookup.getSpanGroupIndex(i, spanCount);
            }
        }
        // No cells at all: row 0.
        return 0;
    }
}
