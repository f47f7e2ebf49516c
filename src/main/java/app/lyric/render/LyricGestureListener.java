package app.lyric.render;

import android.view.View;

/**
 * Click listener for a LyricView that tells a tap from a sideways swipe. Set it with
 * setOnClickListener: a click arrives as onTap, and the view reports a horizontal fling through
 * performSwipe, which arrives as onSwipe.
 */
public abstract class LyricGestureListener implements View.OnClickListener {

    /**
     * Final, so a subclass cannot change the routing: every click reaches onTap and never onSwipe.
     */
    @Override
    public final void onClick(View view) {
        onTap(view);
    }

    /**
     * Called by the view when the user flings sideways across it.
     */
    public final void performSwipe(View view) {
        onSwipe(view);
    }

    protected abstract void onTap(View view);

    protected abstract void onSwipe(View view);
}
