package recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter cut down to three methods: the item count (getCount), creating a holder
 * (onCreateHolder) and binding one (onBind).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Subclasses implement these three methods. The RecyclerView methods below only forward to
     * them.
     */
    public abstract int getCount();

    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBind(BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBind(holder, position);
    }

    /** A row of a BaseRecyclerAdapter. */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * itemView must not be null; RecyclerView.ViewHolder rejects a null view.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
