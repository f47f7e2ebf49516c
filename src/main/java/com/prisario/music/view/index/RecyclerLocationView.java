/*
 * Follows a single RecyclerView through a scroll listener: each vertical scroll shows the button
 * when the chosen row is not fully visible and hides it when it is. When scrolling stops while the
 * button is showing, a hide is posted to run after a delay; a new scroll, a tap, a detach or
 * disallowing the button cancels it. A tap scrolls the row to the top of the list and hides the
 * button. Setting a position or allowing the button never shows it by itself; only the next scroll
 * does.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;

/**
 * A small floating button over a list that brings back one row (e.g. the playing song). It shows
 * up while the list is scrolled and that row is out of sight, hides itself a while after the
 * scrolling stops, and when tapped scrolls the list to the row. setAllowShown(false) keeps it
 * hidden.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    /**
     * Milliseconds, as used by postDelayed.
     */
    private static final long HIDE_DELAY = 2000;

    /**
     * A single instance, so removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable hideRunnable = () -> setVisibility(GONE);
    private RecyclerView recyclerView;
    private boolean allowShown = true;
    private int position = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Horizontal-only scrolls cannot change whether the row is in sight.
            if (dy != 0) {
                updateShown();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && getVisibility() == VISIBLE) {
                // Cancelling before posting leaves just one hide pending, and each stop restarts
                // the full delay.
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An image given in the layout is kept; the built-in icon is only a default.
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_recycler_location);
        }
        setVisibility(GONE);
        super.setOnClickListener(this);
    }

    public void attach(RecyclerView recyclerView) {
        // Unhooks the list attached before, so only one list drives the button.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach(RecyclerView recyclerView) {
        // The listener is removed from the given list even when it is not the one attached; the
        // reference is cleared only when it is.
        recyclerView.removeOnScrollListener(scrollListener);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        removeCallbacks(hideRunnable);
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        // Disallowing hides at once; allowing again shows nothing until the next scroll.
        if (!allowShown) {
            removeCallbacks(hideRunnable);
            setVisibility(GONE);
        }
    }

    /**
     * The adapter position of the row to bring back; a negative value means none.
     */
    public void setPosition(int position) {
        this.position = position;
        if (position < 0) {
            setVisibility(GONE);
        }
    }

    private void updateShown() {
        if (!allowShown || position < 0 || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        int first = linear.findFirstCompletelyVisibleItemPosition();
        int last = linear.findLastCompletelyVisibleItemPosition();
        // Only completely visible rows count, so a row cut off at an edge still shows the button.
        // Example: row 40 with rows 10 to 20 fully visible is out of sight, and so is any row when
        // nothing is fully visible.
        boolean inSight = first != RecyclerView.NO_POSITION && position >= first && position <= last;
        // A hide pending from an earlier stop is cancelled while scrolling; the next idle state
        // posts a new one.
        removeCallbacks(hideRunnable);
        setVisibility(inSight ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // Stops a fling that would otherwise carry the list away from the row; offset 0 puts
            // the row at the top.
            recyclerView.stopScroll();
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide so it does not run after the view has left the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
