/*
 * An image that toggles its selected state on each click and reports every change to one listener.
 * A click calls setSelected, which reports with selectByClick false, and then onClick reports
 * again with true, so one click yields two callbacks carrying the same state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        // This is the second report, flagged as a click, after setSelected has already reported
        // the change.
        if (listener != null)
            listener.onSelectChanged(this, true, isSelected());
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // This fires even when the state hasn't changed, and also for calls made from code.
        if (listener != null)
            listener.onSelectChanged(this, false, isSelected());
    }

    public interface OnSelectChangedListener {

        void onSelectChanged(SelectBox selectBox, boolean selectByClick, boolean selected);

    }
}
