package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;

/**
 * The floating action button shared by the list pages of the main screen: each page hands it its
 * list on showing, so the button hides and shows with the scrolling of the page in front.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets go of the list followed so far, shows the button and follows recyclerView (with its
     * scroll events going on to listener, if given); a null list only lets go.
     */
    public void attach(RecyclerView recyclerView, RecyclerView.OnScrollListener listener) {
        // Only one list drives the button at a time; it is shown again so hiding from the last
        // page's scroll does not carry over.
        detachFromRecyclerView();
        show(false);
        if (recyclerView != null) {
            attachToRecyclerView(recyclerView, listener);
        }
    }
}
