package app.list;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A FilterableAdapter whose rows toggle their item in a selection when tapped. The selection
 * outlives filtering and new source data; the selection listener gets the selected count on each
 * change.
 */
public abstract class MultiSelectAdapter extends FilterableAdapter {

    /**
     * Insertion order keeps the order of selection. Items are matched by equals and hashCode, so
     * the selection holds for equal items in new source lists.
     */
    protected final Set selectedSet = new LinkedHashSet();
    private OnPositionSelectedListener selectionListener;

    public MultiSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * The height in pixels of a row of the given view type.
     */
    protected abstract int getRowHeight(int viewType);

    public void setSelectionListener(OnPositionSelectedListener listener) {
        selectionListener = listener;
    }

    public boolean isSelected(Object item) {
        return selectedSet.contains(item);
    }

    /**
     * The selected items in the order they were selected.
     */
    public List getSelected() {
        return new ArrayList(selectedSet);
    }

    public int getSelectedCount() {
        return selectedSet.size();
    }

    /**
     * Redraws the state of every row and tells the listener the selected count.
     */
    @Override
    public void refresh2() {
        super.refresh2();
        notifySelection();
    }

    @Override
    protected void onItemClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // Rows without an item or without a position ignore taps.
        if (holder.item == null || position < 0) {
            return;
        }
        // remove returns false when the item was not selected, so the tap adds it.
        if (!selectedSet.remove(holder.item)) {
            selectedSet.add(holder.item);
        }
        // Only the tapped row's state is redrawn.
        refreshItem(position);
        notifySelection();
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onPositionSelected(selectedSet.size());
        }
    }
}
