package cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * List dialog built in code: an alert whose content is a list of text rows. With a checked index
 * the rows are single-choice and show a check mark; with -1 they are plain actions.
 */
public class ListDialog extends BaseDialog {

    /**
     * Only the static show is used; the class is not instantiated.
     */
    private ListDialog() {
    }

    /** Rows and click listener of a list dialog, on top of the alert's title, message and buttons. */
    public static class Builder extends AlertDialog.AlertDialogBuilder {
        public List<String> items;
        /** Row shown as chosen; -1 shows no check marks. */
        public int checkedIndex = -1;
        /** Check-mark drawable (a checked-state selector); 0 uses the theme's radio button. */
        public int checkDrawableRes;
        /** Called with the row position; closing the dialog is left to the listener. */
        public AdapterView.OnItemClickListener itemClickListener;

        public Builder(Context context) {
            super(context, false);
        }
    }

    /** Builds and shows the list dialog, unless the activity is finishing. */
    public static void show(Activity activity, Builder builder) {
        ListView listView = new ListView(activity);
        // No dividers between rows. The 8dp top and bottom padding, with clipToPadding off, lets
        // rows scroll through the padding instead of being cut off at its edge.
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(true);
        int pad = (int) dp(activity, 8);
        listView.setPadding(0, pad, 0, pad);
        listView.setClipToPadding(false);
        // A null item list shows an empty list instead of failing in the adapter.
        List<String> items = builder.items != null ? builder.items : Collections.<String>emptyList();
        listView.setAdapter(new ItemAdapter(builder, items));
        // An out-of-range index, such as 5 with 3 items, leaves single choice off and no row
        // checked. Rows still get check-mark drawables, because createRow only tests for >= 0.
        if (builder.checkedIndex >= 0 && builder.checkedIndex < items.size()) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(builder.checkedIndex, true);
            // Scrolls a long list so the checked row is in view when the dialog opens.
            listView.setSelection(builder.checkedIndex);
        }
        // With a null listener, a row click does nothing and the dialog stays open.
        listView.setOnItemClickListener(builder.itemClickListener);
        showWrapper(activity, AlertDialog.create(activity, builder, listView, false));
    }

    /** Rows as check-mark text views in the dialog's text colour. */
    private static final class ItemAdapter extends BaseAdapter {
        private final Builder builder;
        private final List<String> items;

        ItemAdapter(Builder builder, List<String> items) {
            this.builder = builder;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row comes from createRow, so a recycled view is always a CheckedTextView.
            CheckedTextView row = (CheckedTextView) convertView;
            if (row == null) {
                row = createRow(parent.getContext());
            }
            row.setText(items.get(position));
            return row;
        }

        private CheckedTextView createRow(Context context) {
            CheckedTextView row = new CheckedTextView(context);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setMinHeight((int) dp(context, 48));
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            int side = (int) dp(context, 24);
            row.setPadding(side, 0, side, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(AlertDialog.titleColor(builder));
            // A theme without this attribute leaves rows with no touch feedback.
            Drawable background = themeDrawable(context, android.R.attr.selectableItemBackground);
            if (background != null) {
                row.setBackground(background);
            }
            // Plain action rows (checkedIndex -1) get no check-mark drawable at all.
            if (builder.checkedIndex >= 0) {
                Drawable check = builder.checkDrawableRes != 0 ? context.getDrawable(builder.checkDrawableRes)
                        : themeDrawable(context, android.R.attr.listChoiceIndicatorSingle);
                row.setCheckMarkDrawable(check);
            }
            return row;
        }
    }

    /**
     * Resolves references, with true as the third argument. Returns null when the theme lacks attr
     * or it resolves to an inline value, such as a plain colour, which has no resource id.
     */
    private static Drawable themeDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return context.getDrawable(value.resourceId);
        }
        return null;
    }
}
