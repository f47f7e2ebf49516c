package com.prisario.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of choices of which one is selected: the children given in the layout are the choices
 * and a choice's index is its child position. A tap first asks the listener whether to take it
 * over (onItemIntercept returning true leaves the selection as it is), then selects the child and
 * reports it; tapping the selected child does nothing.
 */
public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Told of taps on the choices of a group.
     */
    public interface SingleSelectListener {

        /** Returns true to handle the tap itself, so the selection does not change. */
        boolean onItemIntercept(ViewGroup group, View view, int position);

        /** The child at position was selected by a tap. */
        void onItemSelected(ViewGroup group, View view, int position);
    }

    private SingleSelectListener listener;
    /**
     * -1 means no child is selected.
     */
    private int selectIndex = -1;

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Only children present after inflation get the click listener. Children added later
            // are not selected by a tap.
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnSingleSelectListener(SingleSelectListener listener) {
        this.listener = listener;
    }

    /** Selects the child at index (none for an index out of range) without telling the listener. */
    public void setSelectIndex(int index) {
        // The index is stored even when out of range. No child matches it then, so none is shown
        // selected.
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        // This skips a view that is no longer a child of this group.
        if (position < 0) {
            return;
        }
        // The intercept is asked before the same-child check, so it also sees taps on the child
        // already selected.
        if (listener != null && listener.onItemIntercept(this, v, position)) {
            return;
        }
        if (position == selectIndex) {
            return;
        }
        setSelectIndex(position);
        if (listener != null) {
            listener.onItemSelected(this, v, position);
        }
    }
}
