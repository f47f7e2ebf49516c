/*
 * Positions the panel from slideOffset: 0 puts its top at the bottom of the layout minus 68 dp, 1
 * puts it at the top padding, and values between are linear, e.g. 0.5 is halfway. A ViewDragHelper
 * moves the panel both under the finger and while animating, with computeScroll driving each
 * frame; every move recomputes slideOffset from the panel's top and tells the listeners. When the
 * helper comes to rest the state becomes EXPANDED or COLLAPSED, and onLayout always places the
 * panel from slideOffset, so a relayout keeps it where it was. Only whether the panel is expanded
 * is saved and restored.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.DensityUtil;

/**
 * A layout of two children: the main content, and a panel that sits at the bottom showing only
 * its top 68 dp while collapsed and slides up over the content to fill the layout when
 * expanded. The panel follows a vertical drag that starts on it and settles open or closed on
 * release; expand and collapse slide it from code. The content is laid out above the collapsed
 * panel, so the bar never hides its end.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING covers both a drag by the finger and an animated slide.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    /**
     * Told of every move of the panel, as an offset from 0 (collapsed) to 1 (expanded), and of
     * each change of state.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final String KEY_SUPER = "super";
    private static final String KEY_EXPANDED = "expanded";

    /**
     * Height in pixels of the panel's top strip left showing when collapsed, and of the space kept
     * free under the content.
     */
    private final int panelHeight;
    /**
     * Twice the platform's minimum fling velocity; slower releases are decided by position.
     */
    private final int minFlingVelocity;
    private final ViewDragHelper dragHelper;
    /**
     * A copy-on-write list, so a listener may add or remove listeners while being notified.
     */
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    private View contentView;
    private View panelView;
    /**
     * 0 collapsed, 1 expanded; onLayout takes the panel's position from it.
     */
    private float slideOffset;
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Whether a layout pass has placed the children, so that a slide can be animated.
     */
    private boolean laidOut;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = DensityUtil.dp2px(context, 68);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 2;
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is the content and child 1 the panel, which is drawn over it.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs a content and a panel child");
        }
        contentView = getChildAt(0);
        panelView = getChildAt(1);
    }

    /**
     * Adds a listener and tells it the current position at once.
     */
    public void addPanelSlideListener(PanelSlideListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // Only the position is reported at once, not the state.
            listener.onPanelSlide(panelView, slideOffset);
        }
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public void expand() {
        slideTo(1f);
    }

    public void collapse() {
        slideTo(0f);
    }

    /**
     * Collapses the panel unless it already is; for the back key. Returns whether it had to.
     */
    public boolean collapseIfExpanded() {
        // DRAGGING counts as open, so back during a drag or slide also collapses.
        if (state == PanelState.COLLAPSED) {
            return false;
        }
        collapse();
        return true;
    }

    private int getSlideRange() {
        // Example: 1000 px height, no padding, 204 px panel strip: range 796 px. It is 0 when the
        // layout is no taller than the strip.
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
    }

    private int getCollapsedTop() {
        return getPaddingTop() + getSlideRange();
    }

    private int computeTop(float offset) {
        // Example with a range of 796: offset 0.5 gives top 796 - 398 = 398; the cast truncates
        // fractional pixels.
        return getCollapsedTop() - (int) (offset * getSlideRange());
    }

    private float computeOffset(int top) {
        int range = getSlideRange();
        // A zero range reports collapsed rather than dividing by zero.
        return range == 0 ? 0f : (getCollapsedTop() - top) / (float) range;
    }

    private void slideTo(float offset) {
        if (panelView == null) {
            return;
        }
        if (!laidOut || !isAttachedToWindow()) {
            // Before the first layout there is nothing to animate: the layout places it.
            slideOffset = offset;
            // expand and collapse pass only 1 or 0, so this picks the matching state.
            setState(offset >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            dispatchSlide();
            requestLayout();
            return;
        }
        // True when the panel has to move; computeScroll then advances the slide frame by frame.
        // False means it is already there, so the state is settled at once.
        if (dragHelper.smoothSlideViewTo(panelView, panelView.getLeft(), computeTop(offset))) {
            setState(PanelState.DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            settleState();
        }
    }

    private void setState(PanelState newState) {
        if (state != newState) {
            PanelState previous = state;
            state = newState;
            for (PanelSlideListener listener : listeners) {
                listener.onPanelStateChanged(panelView, previous, newState);
            }
        }
    }

    private void settleState() {
        // The margins absorb rounding from whole-pixel positions; an offset between them leaves
        // the state as it is.
        if (slideOffset >= 0.999f) {
            slideOffset = 1f;
            setState(PanelState.EXPANDED);
        } else if (slideOffset <= 0.001f) {
            slideOffset = 0f;
            setState(PanelState.COLLAPSED);
        }
    }

    private void dispatchSlide() {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panelView, slideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever their mode, so the layout fills the space it is given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (contentView != null && contentView.getVisibility() != GONE) {
            // The content ends where the collapsed panel begins.
            int contentHeight = Math.max(0, innerHeight - panelHeight);
            contentView.measure(widthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        if (panelView != null && panelView.getVisibility() != GONE) {
            // The panel is as tall as the layout, so it covers everything when expanded.
            panelView.measure(widthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null && contentView.getVisibility() != GONE) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
        if (panelView != null && panelView.getVisibility() != GONE) {
            int panelTop = computeTop(slideOffset);
            panelView.layout(left, panelTop, left + panelView.getMeasuredWidth(), panelTop + panelView.getMeasuredHeight());
        }
        // From now on slideTo animates instead of jumping.
        laidOut = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || panelView == null) {
            dragHelper.cancel();
            return false;
        }
        int action = event.getActionMasked();
        // Ending a gesture resets the helper and leaves the events to the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        // A gesture that starts off the panel never becomes a drag.
        if (action == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panelView, (int) event.getX(), (int) event.getY())) {
            dragHelper.cancel();
            return false;
        }
        // Returns true once the helper sees the panel dragged past the touch slop; tryCaptureView
        // accepts only the panel.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || panelView == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panelView, (int) event.getX(), (int) event.getY())) {
            // Returning false on the down means the rest of this gesture is not delivered here.
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Everything else is consumed, so the helper sees the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the slide by one step and asks for another frame until it is done; with
        // deferred callbacks the idle change arrives on a later message.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        // A panel saved in the middle of a drag or slide comes back collapsed.
        bundle.putBoolean(KEY_EXPANDED, state == PanelState.EXPANDED);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
            // settleState sets the state to match and tells the listeners; requestLayout then
            // places the panel.
            slideOffset = bundle.getBoolean(KEY_EXPANDED) ? 1f : 0f;
            settleState();
            dispatchSlide();
            requestLayout();
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == panelView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            setState(PanelState.DRAGGING);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // On coming to rest the offset is taken again from where the panel actually
                // stopped.
                slideOffset = computeOffset(panelView.getTop());
                settleState();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = computeOffset(top);
            dispatchSlide();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float target;
            // A negative velocity is upward, toward expanded. Example: a slow release at offset
            // 0.6 expands and one at 0.4 collapses.
            if (yvel < -minFlingVelocity) {
                target = 1f;
            } else if (yvel > minFlingVelocity) {
                target = 0f;
            } else {
                target = slideOffset >= 0.5f ? 1f : 0f;
            }
            // Starts the animation that computeScroll carries on.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), computeTop(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A vertical range above zero lets the helper treat vertical movement as a drag.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int expandedTop = getPaddingTop();
            // Keeps the panel between its expanded and collapsed tops.
            return Math.max(expandedTop, Math.min(getCollapsedTop(), top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The panel never moves sideways.
            return child.getLeft();
        }
    }
}
