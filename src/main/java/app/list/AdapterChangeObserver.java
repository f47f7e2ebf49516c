/*
 * Funnels item-range insert and remove notifications into onChanged, so a subclass handles those
 * and full changes in one method.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        this.onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        this.onChanged();
    }

}
