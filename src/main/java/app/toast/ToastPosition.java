package app.toast;

import android.view.Gravity;

/**
 * Where a custom toast appears: a Gravity value and a vertical offset in px from that edge.
 */
public class ToastPosition {

    /**
     * Bottom centre with no offset until set.
     */
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int yOffset;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}
