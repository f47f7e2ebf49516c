package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The draggable part of the desktop lyric window. A vertical drag anywhere on it, buttons
 * included, is reported as moves in screen pixels, so the listener can move the window under the
 * finger; a tap that no child takes is a content click. Every touch reports its start and end,
 * whatever child handles it.
 */
public class DeskLrcDragLayout extends FrameLayout {

    public interface OnTouchAndClickListener {
        void onTouchDown(View v);

        void onContentClick(View v);

        /**
         * moveDistance is the vertical move in px since the last call, positive downwards.
         */
        void onMove(View v, float moveDistance);

        void onTouchUp(View v);
    }

    private final int touchSlop;
    private OnTouchAndClickListener listener;
    private boolean dragging;
    private float downRawY;
    private float lastRawY;

    public DeskLrcDragLayout(Context context) {
        this(context, null);
    }

    public DeskLrcDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchAndClickListener(OnTouchAndClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts clean. Both Y values start at the down point, so nothing is
            // reported until the slop is passed.
            dragging = false;
            downRawY = event.getRawY();
            lastRawY = downRawY;
            if (listener != null) {
                listener.onTouchDown(this);
            }
        }
        // onTouchUp is sent after the event has been dispatched. The listener therefore hears of
        // the end only after any onContentClick for the same touch.
        boolean handled = super.dispatchTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onTouchUp(this);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Past the slop the drag takes the gesture from the child: it gets a CANCEL and later
        // moves come to onTouchEvent. Raw Y is used because the window moves under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(event)) {
            return true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(event)) {
                    float rawY = event.getRawY();
                    // Moves of zero pixels are not reported.
                    if (listener != null && rawY != lastRawY) {
                        listener.onMove(this, rawY - lastRawY);
                    }
                    lastRawY = rawY;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // This is reached only when no child took the touch, since the default case claims
                // the down.
                if (!dragging && listener != null) {
                    listener.onContentClick(this);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            // Returning true here, notably on ACTION_DOWN, is what makes the rest of an untaken
            // gesture come back to this layout.
            default:
                return true;
        }
    }

    /**
     * Starts the drag once the finger has moved past the touch slop vertically.
     */
    private boolean startDrag(MotionEvent event) {
        if (!dragging && Math.abs(event.getRawY() - downRawY) > touchSlop) {
            dragging = true;
            // Moves are measured from where the drag starts, not from the down point. Otherwise
            // the window would jump by the slop on the first move.
            lastRawY = event.getRawY();
        }
        return dragging;
    }
}
