/*
 * Measures in pixels how far a scrolling view can still scroll: with isTop, the content above the
 * visible area; otherwise, the content left below it. ScrollView uses its real scroll position and
 * child size. ListView and RecyclerView estimate off-screen rows as one visible row's height times
 * the number of rows, so the result is approximate when row heights vary. A null view, an
 * unsupported view type, a list with no visible children or a missing adapter gives 0.
 */
package player.scroll;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动距离获取
 */
@SuppressWarnings("rawtypes")
public class ScrollOffsetHelper {

    @SuppressWarnings("unchecked")
    public int getScrollOffset(View view, boolean isTop) {
        if (view == null) {
            return 0;
        }
        int scrollOffset = 0;
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            if (isTop) {
                scrollOffset = scrollView.getScrollY();
            } else {
                View child = scrollView.getChildAt(0);
                // Child bottom minus the visible bottom edge in content coordinates; for example,
                // child bottom 2000, height 800 and scrollY 500 give 700.
                scrollOffset = child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (view instanceof ListView && ((ListView) view).getChildCount() > 0) {
            ListView listView = (ListView) view;
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null)
                return 0;
            if (isTop) {
                View firstChildView = listView.getChildAt(0);
                // First visible position times the first row's height, minus its top, which is
                // zero or negative when the row is partly scrolled off. For example, position 3,
                // height 100 and top -40 give 340.
                scrollOffset = listView.getFirstVisiblePosition() * firstChildView.getHeight() - firstChildView.getTop();
            } else {
                View lastChildView = listView.getChildAt(listView.getChildCount() - 1);
                // Rows after the last visible one times its height, plus how far it reaches past
                // the list's bottom; 50 items, last visible position 19 and 100px rows give 3000
                // before that last term is added.
                scrollOffset = (adapter.getCount() - listView.getLastVisiblePosition() - 1) * lastChildView.getHeight() + (lastChildView.getBottom() - listView.getBottom());
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return 0;
            }
            if (isTop) {
                View firstChildView = recyclerView.getChildAt(0);
                // Same estimate using decorated sizes, so item decorations count. For example,
                // position 4, decorated height 120 and decorated top -30 give 510.
                scrollOffset = recyclerView.getChildLayoutPosition(firstChildView) * manager.getDecoratedMeasuredHeight(firstChildView) - manager.getDecoratedTop(firstChildView);
            } else {
                View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Multiplies by the rows left after the last visible one, so the result is what
                // is left below the visible area.
                scrollOffset = ((adapter.getItemCount() - recyclerView.getChildLayoutPosition(lastChildView) - 1) * manager.getDecoratedMeasuredHeight(lastChildView)) + manager.getDecoratedBottom(lastChildView) - recyclerView.getBottom();
            }
        }
        return scrollOffset;
    }
}
