package selector;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a set of views act as one choice: the chosen view is selected (View.setSelected) and the
 * others not. Tapping a view asks the listener, which accepts the choice by returning true.
 */
public class SingleSelector implements View.OnClickListener {

    public interface OnItemSelectedListener {
        /** The view at index was tapped; return true to make it the chosen one. */
        boolean onSelected(View view, int index);
    }

    private final List<View> views = new ArrayList<>();
    private OnItemSelectedListener listener;

    /** Takes the views of these ids under root, in this order. */
    public void bind(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            // Ids not found under root are skipped, so indexes follow the views found, not the ids
            // given.
            if (view != null) {
                add(view);
            }
        }
    }

    /** Takes the views under layout whose tag equals tag, in layout order. */
    public void attach(ViewGroup layout, String tag) {
        collect(layout, tag);
    }

    private void collect(ViewGroup group, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A view with the tag is taken whole and its children are not searched. tag must not
            // be null.
            if (tag.equals(child.getTag())) {
                add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tag);
            }
        }
    }

    private void add(View view) {
        // A view added twice is listed twice; indexOf then gives its first index.
        views.add(view);
        view.setOnClickListener(this);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Chooses the view at index; an index outside the views clears the choice. */
    public void select(int index) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = views.indexOf(v);
        // Taps on views this selector did not take are ignored.
        if (index < 0) {
            return;
        }
        // With no listener every tap is accepted. The listener runs before select, so it still
        // sees the old choice selected.
        if (listener == null || listener.onSelected(v, index)) {
            select(index);
        }
    }
}
