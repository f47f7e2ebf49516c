package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The ItemTouchHelper callback for lists whose rows can be reordered by dragging. Moves go to the
 * adapter when it is an ItemMoveListener, which changes its data, and are then shown with
 * notifyItemMoved; the dragged holder, when a DragStateListener, hears when
 * the drag starts and ends. A DragFilter may keep some positions fixed (they neither start a drag
 * nor take a dragged row). With long-press drag turned off, drags start only through
 * ItemTouchHelper.startDrag, e.g. from a handle.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /** Says whether the row at an adapter position may be dragged or take a dragged row's place. */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    private final DragFilter filter;
    private boolean longPressDragEnabled = true;

    /**
     * @param filter the fixed positions, or null when every row can move
     */
    public DragCallback(DragFilter filter) {
        this.filter = filter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(int position) {
        // A row without an adapter position, e.g. during an adapter update, never moves.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags keep ItemTouchHelper from starting a drag on this row.
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Only grids with more than one column let rows move sideways.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() > 1) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // No swipe directions, matching isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Fixed rows refuse a dragged row, so they keep their place.
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ItemMoveListener)) {
            // Returning false leaves the dragged row where it was.
            return false;
        }
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // The adapter swaps its data; the row is moved on screen here. ItemTouchHelper calls this
        // once per neighbour passed, so a swap is a move.
        ((ItemMoveListener) adapter).onItemMove(from, to);
        // The adapter must not call notifyItemMoved itself as well, or the move is applied twice.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when any drag ends, cancelled ones too, so every onDragStart gets its
        // onDragEnd.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnd();
        }
    }
}
