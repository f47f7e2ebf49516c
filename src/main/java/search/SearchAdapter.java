/*
 * Shows SearchGroup sections through SectionAdapter, which lays out a title row per group that has
 * fits and, when the group is open, its filtered items. The adapter keeps the last query so groups
 * handed over later are filtered the same way before rows are built. Tapping a group row or its
 * box flips the group's open state and lays the rows out again. Item taps are forwarded with the
 * tapped view, so the listener can tell the menu button from the row.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

import java.util.List;

/**
 * The search results: for each group (tracks, albums, artists, folders) a title row with the
 * number of fits and a box that opens or closes the group, then the items that fit the query.
 * A tap on an item row, or on its menu button, goes to the listener with the view tapped.
 */
public class SearchAdapter extends SectionAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, SearchItem item, int position);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Starts empty, and the empty query fits every item, so groups set before any filter show all
     * their items.
     */
    private String query = "";

    public SearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes new groups and keeps the last query on them.
     */
    @Override
    public void setSourceList(List sourceList) {
        // Filtering must come before super lays out the rows, since that layout reads each group's
        // filtered items; a null list skips this and super stores an empty list instead.
        if (sourceList != null) {
            for (Object group : sourceList) {
                ((SearchGroup) group).filter(query);
            }
        }
        super.setSourceList(sourceList);
    }

    /**
     * Shows the items that fit the query, given in lower case.
     */
    public void filter(String query) {
        // Null is kept as the empty query, which shows everything.
        this.query = query == null ? "" : query;
        // Never null: SectionAdapter stores an empty list in place of null.
        for (Object group : getSourceList()) {
            ((SearchGroup) group).filter(this.query);
        }
        // Relaying is needed because groups with no fits now drop out and the counts in the titles
        // change.
        refreshRows();
    }

    @Override
    protected List getSectionItems(Object section) {
        return ((SearchGroup) section).getFilteredItems();
    }

    @Override
    protected boolean isSectionOpen(Object section) {
        return ((SearchGroup) section).isSelected();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return new GroupHolder(inflater.inflate(R.layout.search_group_item, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder type always matches the row, because view type and row both come from the same
        // row index.
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((SearchGroup) getRow(position));
        } else {
            ((ItemHolder) holder).bind((SearchItem) getRow(position));
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final CheckBox openBox;
        private SearchGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_group_title);
            openBox = itemView.findViewById(R.id.search_group_open);
            itemView.setOnClickListener(this);
            openBox.setOnClickListener(this);
        }

        void bind(SearchGroup group) {
            this.group = group;
            // Counts the filtered items, not all items: a group with three fits shows its title
            // followed by " (3)".
            titleView.setText(context.getString(group.getTitleRes()) + " (" + group.getFilteredItems().size() + ")");
            openBox.setChecked(group.isSelected());
        }

        @Override
        public void onClick(View v) {
            // The row and the box both land here; rebinding after refreshRows sets the box from
            // the group, so the box and the group agree.
            group.setSelected(!group.isSelected());
            refreshRows();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView descriptionView;
        private final View menuView;
        private SearchItem item;

        ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            descriptionView = itemView.findViewById(R.id.music_item_artist);
            menuView = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(SearchItem item) {
            this.item = item;
            // The casts rely on isSong: MusicItem returns true and MusicSetItem returns false.
            titleView.setText(item.isSong() ? ((MusicItem) item).getMusic().getTitle() : ((MusicSetItem) item).getTitle());
            descriptionView.setText(item.getDescription());
        }

        @Override
        public void onClick(View v) {
            // A row being removed or relaid has no position, and a tap on it is dropped.
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, item, position);
            }
        }
    }
}
