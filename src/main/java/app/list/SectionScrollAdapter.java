package app.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that tells the height of its rows, so a list can work out scroll and
 * section positions without laying out every row.
 */
public abstract class SectionScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The height in pixels of a row of the given view type.
     */
    protected abstract int getRowHeight(int viewType);
}
