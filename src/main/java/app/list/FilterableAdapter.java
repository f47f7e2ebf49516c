package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseListAdapter over a source list that shows only the items matching a filter text;
 * setSourceData gives the source list, filter the text.
 */
public abstract class FilterableAdapter extends BaseListAdapter {

    private List sourceData;
    /**
     * Never null, because filter maps null to an empty text.
     */
    private String filterText = "";

    public FilterableAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setSourceData(List list) {
        sourceData = list;
        applyFilter();
    }

    /**
     * Shows only the source items that match text; an empty text shows them all.
     */
    public void filter(String text) {
        filterText = text == null ? "" : text;
        applyFilter();
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * True when item matches filterText, which is never empty here.
     */
    public abstract boolean matches(Object item, String filterText);

    /**
     * The shown items changed.
     */
    protected void onDataChanged() {
        notifyDataSetChanged();
    }

    private void applyFilter() {
        // A new list is built each time, so dataList never aliases sourceData.
        List shown = new ArrayList();
        // With no source data, nothing is shown.
        if (sourceData != null) {
            if (TextUtils.isEmpty(filterText)) {
                shown.addAll(sourceData);
            } else {
                for (Object item : sourceData) {
                    // The text is passed as given. Case handling is left to matches.
                    if (matches(item, filterText)) {
                        shown.add(item);
                    }
                }
            }
        }
        dataList = shown;
        // Subclasses may override onDataChanged to refresh in a finer way.
        onDataChanged();
    }
}
