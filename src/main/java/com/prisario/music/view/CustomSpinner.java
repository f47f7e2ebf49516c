package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * A text that shows the chosen entry of a list and, when tapped, drops the list down in a popup.
 * Picking an entry selects it, closes the popup and tells the OnItemClickListener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    /** Told when the popup opens (true) and closes (false). */
    public interface PopupStateListener {
        void onPopupStateChanged(boolean isOpen);
    }

    /**
     * Never null, so the length checks below need no null test.
     */
    private CharSequence[] entries = new CharSequence[0];
    private int selection = -1;
    private ListPopupWindow popup;
    private AdapterView.OnItemClickListener itemClickListener;
    private PopupStateListener popupStateListener;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set through super; a later setOnClickListener call replaces this handler, and taps then
        // no longer open the popup.
        super.setOnClickListener(this);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries == null ? new CharSequence[0] : entries;
        // Like a platform spinner, it shows the first entry until another is chosen.
        if (selection < 0 || selection >= this.entries.length) {
            // A selection still in range is kept even when the entries are new.
            selection = this.entries.length > 0 ? 0 : -1;
        }
        updateText();
    }

    public void setEntriesResourceId(int arrayResId) {
        setEntries(getResources().getTextArray(arrayResId));
    }

    /**
     * Shows the entry at this index; an index outside the entries shows nothing.
     */
    public void setSelection(int selection) {
        // Out of range becomes -1, which shows empty text.
        this.selection = selection >= 0 && selection < entries.length ? selection : -1;
        updateText();
    }

    /** The index of the chosen entry, or -1. */
    public int getSelection() {
        return selection;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPopupStateChangeListener(PopupStateListener listener) {
        popupStateListener = listener;
    }

    private void updateText() {
        setText(selection >= 0 ? entries[selection] : "");
    }

    @Override
    public void onClick(View v) {
        // No popup for an empty list, and a tap while one is open does not stack a second.
        if (entries.length == 0 || (popup != null && popup.isShowing())) {
            return;
        }
        // A new popup each time, so it always lists the current entries.
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The text is updated and the popup closed, firing the closed state, before the item
            // listener runs.
            setSelection(position);
            popup.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        popup.setOnDismissListener(() -> {
            if (popupStateListener != null) {
                popupStateListener.onPopupStateChanged(false);
            }
        });
        popup.show();
        // Done after show, since the list view exists only then.
        if (selection >= 0 && popup.getListView() != null) {
            popup.setSelection(selection);
        }
        if (popupStateListener != null) {
            popupStateListener.onPopupStateChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An open popup is closed on detach so no window outlives the view; this also reports the
        // closed state.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
