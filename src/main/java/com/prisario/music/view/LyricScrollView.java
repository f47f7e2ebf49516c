package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView for lyric text that grows with its content up to a maximum height, and tells a
 * listener of every touch event it receives before handling it, so a host such as a bottom
 * sheet can stop taking the drag while the text is scrolled.
 */
public class LyricScrollView extends ScrollView {

    /**
     * Sees each touch event that reaches the view; it cannot consume it.
     */
    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }

    private int maxHeight = -1;
    private OnDispatchTouchListener dispatchTouchListener;

    public LyricScrollView(Context context) {
        this(context, null);
    }

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tallest the view may be, in px; -1 for no limit.
     */
    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        dispatchTouchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An unspecified height, as inside another scrolling parent, would let the view grow
            // without end, so it is capped; a limit already below the maximum is kept.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchListener != null) {
            // The listener sees the event before the ScrollView scrolls or passes it to its child,
            // and cannot stop it.
            dispatchTouchListener.onDispatchTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
