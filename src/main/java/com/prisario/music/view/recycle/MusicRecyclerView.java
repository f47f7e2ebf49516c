/*
 * A RecyclerView that swaps itself with an optional empty view when its adapter has no items, and
 * that settles, once per gesture, whether its parent may steal a drag. setAdapter moves a single
 * shared data observer from the old adapter to the new one. Inserts, removals and full changes
 * then call updateEmptyView. setEmptyView and setAdapter also refresh visibility straight away, so
 * the two can be called in either order.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class MusicRecyclerView extends RecyclerView {
    /**
     * Scaled touch slop in pixels, set in initView. Movement below it does not count as a drag.
     */
    private float touchSlop;
    private View emptyView;
    /**
     * Point where the gesture went down. Zero in both coordinates means the drag direction is
     * already decided for this gesture.
     */
    private int touchStartX;
    private int touchStartY;
    /**
     * Shared by whichever adapter is current. Item range changes do not change the item count, so
     * they leave the empty view alone.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }
    };

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this. Turning off change animations makes notifyItemChanged rebind
     * rows in place without the crossfade.
     */
    private void initView() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * On down, asks the parent not to intercept. On the first move past the slop, hands the
     * gesture back to the parent if it is mostly horizontal. Example: slop 16, dx 20, dy 5 lets
     * the parent take it, while dx 5, dy 20 keeps it here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                touchStartX = (int) e.getX();
                touchStartY = (int) e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The zero check lets the decision run only once, on the first move that passes
                // the slop.
                if (touchStartX != 0 && touchStartY != 0) {
                    float cx = Math.abs(e.getX() - touchStartX);
                    float cy = Math.abs(e.getY() - touchStartY);
                    if (cx >= touchSlop || cy >= touchSlop) { // 判断是否开始移动，发生移动就进行判断
                        if (cx > cy) { // 如果水平滚动距离大于竖直滚动距离，允许父控件拦截事件
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // Resetting to zero ends the direction check until the next ACTION_DOWN.
                        touchStartX = 0;
                        touchStartY = 0;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * With an empty view and an adapter present, shows exactly one of the list and the empty view:
     * the empty view at 0 items, the list otherwise. It does nothing if either is null.
     */
    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Unregisters before swapping so the old adapter stops driving this view's empty state.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter registeredAdapter = getAdapter();

        if (registeredAdapter != null) {
            registeredAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Runs even for a null adapter, but updateEmptyView then leaves visibility as it is.
        updateEmptyView();
    }

    /**
     * Passing null leaves the current visibility of both views unchanged.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

}
