package app.list;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.MusicSetClickListener;

/**
 * A RecyclerView adapter over a list of items. Each holder binds its item (bindData) and shows the
 * item's state, such as selection (onStateChanged); refresh2 and refreshItem redraw only the state.
 * Tapping a row tells the item click listener.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {

    /** The payload of a state-only update. */
    private static final Object PAYLOAD_STATE = new Object();

    protected final LayoutInflater inflater;
    protected List dataList;
    private MusicSetClickListener itemClickListener;

    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setData(List data) {
        // The list is kept as given, not copied. Later changes to it show only after another
        // notify.
        dataList = data;
        notifyDataSetChanged();
    }

    public List getDataList() {
        return dataList;
    }

    public void setItemClickListener(MusicSetClickListener listener) {
        itemClickListener = listener;
    }

    /** Redraws the state of every row. */
    public void refresh2() {
        // The payload makes the bind redraw the state only, keeping the item's binding.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_STATE);
    }

    /** Redraws the state of one row. */
    public void refreshItem(int position) {
        notifyItemChanged(position, PAYLOAD_STATE);
    }

    @Override
    public int getItemCount() {
        // When no data has been set, the list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // item is stored before binding, so a click reports the item that is shown.
        holder.item = dataList.get(position);
        holder.bindData(holder.item);
        // A full bind also shows the state, so a reused row never keeps the state of its previous
        // item.
        holder.onStateChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list, or any payload other than PAYLOAD_STATE, needs a full bind.
        if (!payloads.isEmpty() && allState(payloads)) {
            holder.onStateChanged();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private static boolean allState(List<Object> payloads) {
        for (Object payload : payloads) {
            if (payload != PAYLOAD_STATE) {
                return false;
            }
        }
        return true;
    }

    /**
     * A row was tapped; tells the item click listener.
     */
    protected void onItemClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // Taps on rows without a position, during layout changes or after removal, are dropped.
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(holder.item, view, position);
        }
    }

    /**
     * A row of a BaseListAdapter; item is the item it shows.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final BaseListAdapter adapter;
        protected Object item;

        public BaseViewHolder(BaseListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // The holder listens to its own row for its whole life.
            itemView.setOnClickListener(this);
        }

        public BaseListAdapter getAdapter() {
            return adapter;
        }

        /** Shows data, the row's item. */
        public abstract void bindData(Object data);

        /** Shows the item's state (selection and the like). */
        public abstract void onStateChanged();

        @Override
        public void onClick(View v) {
            adapter.onItemClick(this, v);
        }
    }
}
