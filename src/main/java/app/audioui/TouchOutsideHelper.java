/*
 * Opens an EqualizerEnablePopup when the user taps a registered trigger view while the select box
 * is off. onTouchEvent receives touch events. ACTION_DOWN records the raw screen position and
 * whether it falls on a trigger view outside the toolbar. ACTION_UP opens the popup if the finger
 * moved no farther than the system touch slop. The method always returns false, so it only
 * observes events, and it does nothing until setSelectBox has been called.
 */
package app.audioui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import skin.ThemeManager;

import ui.popup.EqualizerEnablePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the enable popup when a tap lands on one of the registered views
 * while the select box is not selected.
 */
public class TouchOutsideHelper {
    /**
     * Views where a tap opens the popup.
     */
    private final List triggerViews;
    /**
     * Its bounds mark the toolbar area. When it is null, the activity's toolbar view is looked up
     * instead.
     */
    private View anchorView;
    private float downX;
    private float downY;
    private boolean touchStartedOnView;
    /**
     * Largest distance in pixels between down and up that still counts as a tap.
     */
    private final float touchSlop;
    private SelectBox selectBox;
    private final BaseActivity activity;
    /**
     * Popup color, where 0 means the current theme color is used.
     */
    private int mode;
    private boolean enabled;
    private boolean keepOpen;

    public TouchOutsideHelper(final BaseActivity activity) {
        this.enabled = true;
        this.keepOpen = true;
        this.activity = activity;
        this.triggerViews = new ArrayList();
        this.touchSlop = (float)ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Compares raw screen coordinates with each view's on-screen bounds, edges included. The first
     * view that contains the point returns true.
     */
    private boolean isInsideTrigger(final float x, final float y) {
        final int[] loc = new int[2];
        for (final View triggerView : (List<View>) this.triggerViews) {
            triggerView.getLocationOnScreen(loc);
            final int left = loc[0];
            final int right = left + triggerView.getWidth();
            final int top = loc[1];
            final int bottom = top + triggerView.getHeight();
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideToolbar(final float x, final float y) {
        View toolbar = this.anchorView;
        if (toolbar == null && this.activity != null) {
            toolbar = this.activity.findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            final int[] loc = new int[2];
            toolbar.getLocationOnScreen(loc);
            final int left = loc[0];
            final int right = left + toolbar.getWidth();
            final int top = loc[1];
            final int bottom = top + toolbar.getHeight();
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public void addTriggerViews(final View... views) {
        for (final View view : views) {
            this.triggerViews.add(view);
        }
    }

    public boolean onTouchEvent(final MotionEvent ev) {
        if (this.enabled && this.selectBox != null) {
            // While the box is selected, touches are ignored entirely.
            if (this.selectBox.isSelected()) {
                return false;
            }
            // A press starting on the toolbar never counts, even above a
            // registered view.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = ev.getRawX();
                this.downY = ev.getRawY();
                if (this.isInsideToolbar(this.downX, this.downY)) {
                    this.touchStartedOnView = false;
                }
                else {
                    this.touchStartedOnView = this.isInsideTrigger(this.downX, this.downY);
                }
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP && this.touchStartedOnView) {
                final float upX = ev.getRawX();
                final float upY = ev.getRawY();
                // Straight-line distance between down and up. Down at (100, 200) and up at (103,
                // 204) gives 5, which is a tap when the slop is at least 5.
                final float distance = (float)Math.sqrt((upX - this.downX) * (upX - this.downX) + (upY - this.downY) * (upY - this.downY));
                if (distance <= this.touchSlop) {
                    int currentColor = this.mode;
                    if (currentColor == 0) {
                        currentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
                    }
                    new EqualizerEnablePopup(this.activity, currentColor, this.keepOpen).show(this.selectBox);
                }
            }
        }
        return false;
    }

    public void setSelectBox(final SelectBox selectBox) {
        this.selectBox = selectBox;
    }
}
