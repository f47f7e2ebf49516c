/*
 * Toggles user dragging for every direct child of a CoordinatorLayout by inspecting each child's
 * layout behavior, and finds the AppBarLayout that sits beside a given view. setDragEnabled does
 * its work in a runnable posted to the layout, so the change lands later on the UI thread rather
 * than during the call. AppBarLayout behaviors get a drag callback, the custom behaviors get a
 * flag, and a default ScrollingViewBehavior is swapped for a flagged DragViewBehavior. findAppBar
 * climbs at most ten ancestors to the nearest CoordinatorLayout and returns its first AppBarLayout
 * child.
 */
package app.ui.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.view.behavior.DragViewBehavior;
import com.prisario.music.view.behavior.FixScrollingFooterBehavior;

/**
 * 统一管理 CoordinatorLayout + AppBarLayout 的拖拽行为
 */
public abstract class AppBarDragHelper {

    /**
     * 给 CoordinatorLayout 的直接子视图设置拖拽开关
     */
    public static void setDragEnabled(CoordinatorLayout coordinatorLayout, boolean enabled) {

        // A null layout is ignored silently.
        if (coordinatorLayout == null) {
            return;
        }

        // Deferred to the layout's message queue, so the method returns before any behavior
        // changes.
        coordinatorLayout.post(() -> {

            for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {

                View child = coordinatorLayout.getChildAt(i);
                // The cast holds because direct children of a CoordinatorLayout carry
                // CoordinatorLayout.LayoutParams.
                CoordinatorLayout.LayoutParams lp =
                        (CoordinatorLayout.LayoutParams) child.getLayoutParams();

                // A child with no behavior gives null, which matches no branch and is left alone.
                CoordinatorLayout.Behavior<?> behavior = lp.getBehavior();

                // 🔥 AppBarLayout 官方拖动行为
                if (behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior abb = (AppBarLayout.Behavior) behavior;
                    // A null callback restores the default drag handling, while
                    // DisableDragCallback refuses every drag.
                    abb.setDragCallback(enabled ? null : new DisableDragCallback());
                }
                 // 🔥 自定义 DragViewBehavior
                else if (behavior instanceof DragViewBehavior) {
                    DragViewBehavior dv = (DragViewBehavior) behavior;
                    dv.setDragEnable(enabled);

                } else if (behavior instanceof FixScrollingFooterBehavior) {
                    FixScrollingFooterBehavior v = (FixScrollingFooterBehavior) behavior;
                    v.setDragEnable(enabled);


                }
                    else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {//默认的behavior
                    // 替换成 DragViewBehavior
                    DragViewBehavior drag = new DragViewBehavior();
                    drag.setDragEnable(enabled);
                    // Once replaced, later calls for this child take the DragViewBehavior branch
                    // instead.
                    lp.setBehavior(drag);
                }

                // 关闭拖拽时，AppBarLayout 展开
                if (!enabled && child instanceof AppBarLayout) {
                    ((AppBarLayout) child).setExpanded(true, false);
                }
            }
        });
    }

    /**
     * 为了找到 CoordinatorLayout 里面的 AppBarLayout，提供辅助方法
     */
    public static AppBarLayout findAppBar(View view) {
        ViewParent parent = view.getParent();
        CoordinatorLayout coordinatorLayout = null;

        int depth = 0;
        // Stops after ten levels, or at the root, and then returns null.
        while (depth < 10 && parent != null) {
            if (parent instanceof CoordinatorLayout) {
                coordinatorLayout = (CoordinatorLayout) parent;
                break;
            }
            parent = parent.getParent();
            depth++;
        }

        if (coordinatorLayout != null) {
            for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
                View child = coordinatorLayout.getChildAt(i);
                // Only the first AppBarLayout among the direct children is returned.
                if (child instanceof AppBarLayout) {
                    return (AppBarLayout) child;
                }
            }
        }

        return null;
    }
}
