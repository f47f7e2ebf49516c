package listener;

import android.view.View;

/**
 * Told when a view's size changes.
 */
public interface OnViewSizeChangeListener {

    /**
     * @param view the view whose size changed
     * @param w    its new width, in px
     * @param h    its new height, in px
     */
    void onViewSizeChanged(View view, int w, int h);
}
