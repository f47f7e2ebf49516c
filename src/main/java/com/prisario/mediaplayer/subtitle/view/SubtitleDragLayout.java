package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

import app.db.MediaDao;
import app.event.MainThreadBus;
import app.subtitle.SubtitlePositionEvent;
import executor.BackgroundExecutor;

/**
 * Holds the subtitle view (its first child) and lets the user drag it up or down within this
 * layout. The place is kept per video as the item's subtitle position: how far,
 * in dp, the subtitle sits above the place the layout gives it. A drag stores the new position
 * with the item's subtitle offset and tells the lists. Dragging works only while the layout is
 * enabled and dragging is allowed; a touch away from the subtitle is left to the views below.
 */
public class SubtitleDragLayout extends FrameLayout {

    private final int touchSlop;
    private MediaItem mediaItem;
    private boolean canDrag = true;

    private boolean tracking;
    private boolean dragging;
    private float downY;
    private float downTranslation;

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The video whose subtitle position is shown and changed. */
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        applyPosition();
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    private View getSubtitleView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** Moves the subtitle to the item's position, kept inside this layout. */
    private void applyPosition() {
        View child = getSubtitleView();
        if (child == null) {
            return;
        }
        // A positive position lifts the subtitle, so it becomes a negative translation: 10 dp at
        // density 2 gives -20 px.
        int positionDp = mediaItem != null ? mediaItem.getSubtitlePosition() : 0;
        child.setTranslationY(clamp(child, -positionDp * density()));
    }

    /** Keeps the translation so that the child stays inside this layout (once laid out). */
    private float clamp(View child, float translation) {
        // Before the first layout the bounds are unknown, so the value passes unclamped; onLayout
        // applies it again.
        if (getHeight() == 0) {
            return translation;
        }
        // min puts the child's top at the top padding and max puts its bottom at the bottom
        // padding. If the child is taller than that space, min exceeds max and min wins.
        float min = getPaddingTop() - child.getTop();
        float max = getHeight() - getPaddingBottom() - child.getBottom();
        return Math.max(min, Math.min(max, translation));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can move the child's top and bottom, so the translation is clamped again against
        // the new bounds.
        applyPosition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get the touch first; the drag is taken over once the finger moves past the
        // touch slop.
        handleTouch(ev);
        // Returning true takes the rest of the gesture from the children; until the slop is passed
        // they keep it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent event) {
        View child = getSubtitleView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every down so state left by an interrupted gesture cannot carry over.
                tracking = false;
                dragging = false;
                if (child != null && canDrag && isEnabled() && child.getVisibility() == VISIBLE
                        && isOnChild(child, event.getX(), event.getY())) {
                    tracking = true;
                    downY = event.getY();
                    downTranslation = child.getTranslationY();
                }
                // False for a touch away from the subtitle, so the gesture falls through to the
                // views below.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking || child == null) {
                    return false;
                }
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps scrolling ancestors from taking the gesture in the middle of a
                        // drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Measured from the translation at the down, not step by step, so clamping at
                    // an edge does not build up an offset.
                    child.setTranslationY(clamp(child, downTranslation + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before the flags are cleared below.
                boolean handled = tracking;
                if (dragging && child != null) {
                    savePosition(child);
                }
                tracking = false;
                dragging = false;
                return handled;
            default:
                return tracking;
        }
    }

    private static boolean isOnChild(View child, float x, float y) {
        // getTop does not include the translation, so it is added back to test where the subtitle
        // is drawn.
        float top = child.getTop() + child.getTranslationY();
        return x >= child.getLeft() && x < child.getRight() && y >= top && y < top + child.getHeight();
    }

    private void savePosition(View child) {
        if (mediaItem == null) {
            return;
        }
        // Back from px to dp, rounded: -45 px at density 3 gives 15 dp.
        int positionDp = Math.round(-child.getTranslationY() / density());
        // An unchanged position writes nothing and posts no event.
        if (positionDp == mediaItem.getSubtitlePosition()) {
            return;
        }
        final MediaItem item = mediaItem;
        item.setSubtitlePosition(positionDp);
        // Copied into finals so the background write uses the values of this drag, even if another
        // item is set meanwhile.
        final int mediaId = item.getId();
        final int offset = item.getSubtitleOffset();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.updateSubtitleOffset(mediaId, offset, positionDp);
            }
        });
        // Posted at once, so listeners may hear of it before the database write has run.
        MainThreadBus.getInstance().post(new SubtitlePositionEvent(item));
    }
}
