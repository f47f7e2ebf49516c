/*
 * Converts RecyclerView scroll callbacks into direction events. When the vertical delta's
 * magnitude exceeds the threshold (0 until set), a positive delta calls onScrollDown and a
 * negative one calls onScrollUp.
 */
package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private int threshold;

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (Math.abs(dy) > threshold) {
            if (dy > 0)
                onScrollDown();
             else
                onScrollUp();

        }
    }

    abstract void onScrollUp();

    abstract void onScrollDown();
}
