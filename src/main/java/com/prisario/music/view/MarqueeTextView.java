package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways when it does not fit, without needing focus. With
 * horizontal scrolling turned off it ends in an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean horizontalScrollable;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setHorizontalScrollable(true);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        horizontalScrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // The marquee runs only for a selected or focused view.
        setSelected(scrollable);
    }

    @Override
    public boolean isFocused() {
        // Reporting focus while scrollable keeps the marquee running though the view never really
        // has focus.
        return horizontalScrollable || super.isFocused();
    }
}
