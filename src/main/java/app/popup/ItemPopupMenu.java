package app.popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Popup menu opened from a list row (its "more" button): it drops down just below the button,
 * or opens just above it when the row sits in the lower half of the screen, so the row stays
 * visible.
 */
public abstract class ItemPopupMenu extends PopupMenuBase {

    protected ItemPopupMenu(BaseActivity activity, boolean buildNow) {
        super(activity, buildNow);
    }

    @Override
    public void show(View anchor) {
        anchorView = anchor;
        if (popupWindow == null) {
            initView();
        }
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        if (location[1] + anchor.getHeight() / 2 > screenHeight / 2) {
            // Above the button: the window's bottom edge meets the button's top edge.
            popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = Math.min(popupWindow.getContentView().getMeasuredHeight(), popupWindow.getHeight());
            popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - height, Gravity.END);
        } else {
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        }
    }
}
