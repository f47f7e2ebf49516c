package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose page listeners learn whether a new page was chosen by the user's swipe or by
 * code (setCurrentItem), and which can't be swiped while disabled.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** fromUser is true when the page was reached by the user's swipe. */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean userScrolling;
    private boolean silent;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One listener on the base pager feeds this class's listeners, with positions mapped and
        // selections flagged. addOnPageChangeListener below takes this class's interface, so it
        // overloads rather than overrides. A base listener added directly still gets raw positions
        // and the silent moves.
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Silent moves hide scroll and selection events, but not scroll state changes.
                if (silent) {
                    return;
                }
                int real = toRealPosition(position);
                // Iterates over a copy so a listener may add listeners during dispatch.
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (silent) {
                    return;
                }
                int real = toRealPosition(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    // userScrolling is true from the start of a drag until the pager is idle, so a
                    // selection made while settling after a swipe counts as the user's.
                    listener.onPageSelected(real, userScrolling);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
                // Cleared after the listeners hear IDLE. onScrollIdle then runs, where a subclass
                // may move silently.
                if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                    onScrollIdle();
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Adding the same listener twice is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The position listeners are told for a page of the pager's own adapter. */
    protected int toRealPosition(int position) {
        return position;
    }

    /** Called when the pager comes to rest. */
    protected void onScrollIdle() {
    }

    /** Moves to a page of the pager's own adapter without telling the listeners. */
    protected void setCurrentItemSilently(int item) {
        silent = true;
        try {
            // super here is the base pager's, which takes the pager's own position without
            // conversion. With no smooth scroll it reports the selection at once, while silent is
            // still set. finally clears the flag even if the call throws.
            super.setCurrentItem(item, false);
        } finally {
            silent = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the pager neither steals nor handles touches, so swipes do nothing;
        // setCurrentItem still works.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
