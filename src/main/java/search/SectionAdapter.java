package search;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of sections, each shown as a title row followed by its item rows. Subclasses say which
 * items a section shows; a section with none is left out.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_SECTION = 0;
    protected static final int TYPE_ITEM = 1;

    /**
     * Raw list of sections; subclasses cast the entries to their own type.
     */
    private List sourceList = Collections.emptyList();
    private final List<Object> rows = new ArrayList<>();
    /**
     * Same length and order as rows; refreshRows is the only place that fills both.
     */
    private final List<Integer> rowTypes = new ArrayList<>();

    /**
     * The sections, as last given.
     */
    public List getSourceList() {
        return sourceList;
    }

    public void setSourceList(List sourceList) {
        // Null becomes an empty list, so getSectionCount and refreshRows need no null check.
        this.sourceList = sourceList == null ? Collections.emptyList() : sourceList;
        refreshRows();
    }

    public int getSectionCount() {
        // Counts every section, including those that get no rows.
        return sourceList.size();
    }

    /**
     * The items the section has for the current state; the title row shows when this is not
     * empty.
     */
    protected abstract List getSectionItems(Object section);

    /**
     * Whether the section's items show under its title, or only the title.
     */
    protected abstract boolean isSectionOpen(Object section);

    /**
     * Lays the rows out again from the sections.
     */
    protected void refreshRows() {
        rows.clear();
        rowTypes.clear();
        for (Object section : sourceList) {
            List items = getSectionItems(section);
            // A section with no items gets no title row, even when open. A closed section that has
            // items keeps its title row.
            if (items == null || items.isEmpty()) {
                continue;
            }
            rows.add(section);
            rowTypes.add(TYPE_SECTION);
            if (isSectionOpen(section)) {
                for (Object item : items) {
                    rows.add(item);
                    rowTypes.add(TYPE_ITEM);
                }
            }
        }
        // A full refresh, because opening, closing or emptying a section shifts every later
        // position.
        notifyDataSetChanged();
    }

    /**
     * The section or item at the row.
     */
    protected Object getRow(int position) {
        return rows.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
