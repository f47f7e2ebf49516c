package app.recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a RecyclerView's scroll place across a change of layout manager, which loses it: the
 * place is the first shown adapter position (x) and the offset of its top from the list's top
 * padding (y).
 */
public final class ScrollPositionHelper {

    private ScrollPositionHelper() {
    }

    /**
     * The current scroll place, or null when the list shows no item.
     */
    public static Point savePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null || manager.getChildCount() == 0) {
            return null;
        }
        View first = manager.getChildAt(0);
        return new Point(manager.getPosition(first), manager.getDecoratedTop(first) - manager.getPaddingTop());
    }

    /**
     * Scrolls back to a place savePosition returned; a null place leaves the list as it is.
     */
    public static void restorePosition(RecyclerView recyclerView, Point position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (position != null && manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position.x, position.y);
        }
    }
}
