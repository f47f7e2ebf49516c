/*
 * Shows groups of duplicate media as an outer list, and each row holds a nested vertical list run
 * by DuplicateMediaAdapter. This adapter owns one set of selected MediaItem objects and passes
 * that same set into every nested adapter. Toggles in any row, bulk selection, clearing and
 * filtering therefore all act on one shared selection. After each change the listener receives the
 * selection size, and getTotalSize sums getSize over that set. Item clicks in a nested list reach
 * GroupViewHolder as a MusicSetClickListener and flip membership in the shared set.
 */
package app.duplicate;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.list.BaseListAdapter;
import app.list.OnPositionSelectedListener;

import decoration.DividerDecoration;

import listener.MusicSetClickListener;

import model.DuplicateGroup;

import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DuplicateGroupAdapter extends BaseListAdapter {
    /**
     * Receives the number of selected items, not a position, on each selection change; it may be
     * null.
     */
    private OnPositionSelectedListener selectionListener;
    /**
     * LinkedHashSet keeps insertion order and ignores a second add of the same item. The nested
     * adapters hold this same instance, so it is always cleared in place and never replaced.
     */
    private final Set selectedItems = new LinkedHashSet();

    public DuplicateGroupAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onPositionSelected(selectedItems.size());
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(this, inflater.inflate(R.layout.video_duplicate_group_item, viewGroup, false));
    }

    // Selects all but one item of each group, sparing either the first or the last
    public void selectDuplicates(boolean keepFirst) {
        // Clearing first keeps repeated calls from piling up. For example, a three-item group
        // contributes items 1 and 2 with keepFirst true and items 0 and 1 with keepFirst false,
        // while a one-item group contributes nothing.
        selectedItems.clear();
        if (dataList != null) {
            for (Object obj : dataList) {
                DuplicateGroup group = (DuplicateGroup) obj;
                List items = group.getItems();
                if (keepFirst) {
                    for (int i = 1; i < items.size(); i++) {
                        selectedItems.add(items.get(i));
                    }
                } else {
                    for (int i = 0; i < items.size() - 1; i++) {
                        selectedItems.add(items.get(i));
                    }
                }
            }
        }
        refresh2();
        notifySelectionChanged();
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void clearSelection() {
        selectedItems.clear();
        refresh2();
        notifySelectionChanged();
    }

    /**
     * Filters each group in place with filterPaths and keeps only groups still holding more than
     * one item. The selection is cleared because it may point at items that were filtered out. A
     * null dataList returns early and leaves the selection and the listener untouched.
     */
    public void applyFilter(List filterPaths) {
        if (dataList == null) {
            return;
        }
        List updated = new ArrayList();
        for (Object obj : dataList) {
            DuplicateGroup group = (DuplicateGroup) obj;
            group.filter(filterPaths);
            if (group.getCount() > 1) {
                updated.add(group);
            }
        }
        selectedItems.clear();
        setData(updated);
        notifySelectionChanged();
    }

    /**
     * Returns the adapter's own set, not a copy, so changes made through it change the selection.
     */
    public Set getSelectedItems() {
        return selectedItems;
    }

    /**
     * Adds up getSize over the selected items; the item views show the same value as the
     * size.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (Object obj : selectedItems) {
            MediaItem item = (MediaItem) obj;
            totalSize += item.getSize();
        }
        return totalSize;
    }

    public static class GroupViewHolder extends BaseListAdapter.BaseViewHolder implements MusicSetClickListener {
        /**
         * Created once per holder and given the items of whichever group is bound next.
         */
        private final DuplicateMediaAdapter mediaAdapter;

        public GroupViewHolder(DuplicateGroupAdapter duplicateGroupAdapter, View view) {
            super(duplicateGroupAdapter, view);
            RecyclerView recyclerView = itemView.findViewById(R.id.item_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
            // Passing the outer adapter's set lets the nested rows read selection state without a
            // copy.
            mediaAdapter = new DuplicateMediaAdapter(duplicateGroupAdapter.inflater, duplicateGroupAdapter.selectedItems);
            mediaAdapter.setItemClickListener(this);
            recyclerView.setAdapter(mediaAdapter);

            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // The color depends on whether the current theme is light. The 8dp rounded background
            // is built here in the constructor, once per holder.
            int color = theme.isLightTheme() ? 0xffffffff : 0x0dffffff;
            Drawable drawable = DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(recyclerView.getContext(), 8.0F), color);
            recyclerView.setBackground(drawable);
            DividerDecoration itemDecoration = new DividerDecoration(2, theme.getDividerColor());
            recyclerView.addItemDecoration(itemDecoration);
        }

        @Override
        public void onStateChanged() {
            mediaAdapter.refresh2();
        }

        @Override
        public void onItemClick(Object item, View v, int position) {
            toggleSelection((MediaItem) item, v, position);
        }

        @Override
        public void bindData(Object data) {
            bindGroup((DuplicateGroup) data);
        }

        /**
         * remove returns false when the item was absent, and it is then added, so each call flips
         * membership. Only the clicked row is refreshed through refreshItem(position), and then
         * the listener gets the new count.
         */
        public void toggleSelection(MediaItem item, View view, int position) {
            DuplicateGroupAdapter adapter = (DuplicateGroupAdapter) getAdapter();
            if (!adapter.selectedItems.remove(item)) {
                adapter.selectedItems.add(item);
            }
            mediaAdapter.refreshItem(position);
            adapter.notifySelectionChanged();
        }

        public void bindGroup(DuplicateGroup group) {
            mediaAdapter.setData(group.getItems());
        }
    }
}
