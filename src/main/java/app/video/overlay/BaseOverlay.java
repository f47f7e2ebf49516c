/*
 * Base for overlays drawn over the video player. A subclass supplies its view through createView.
 * show builds that view once, can make it swallow touches, sets a background and attaches it to
 * the activity's overlay container only when it has no parent. isShowing reads attachment from the
 * view's parent, and hide detaches the view but keeps it for the next show. Size, touch
 * interception and background come from overridable hooks, and the lifecycle hooks do nothing by
 * default.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.video.activity.VideoPlayActivity;

import skin.ItemClickHandler;

import util.DensityUtil;
import util.ViewUtils;

public abstract class BaseOverlay implements ItemClickHandler {
    protected VideoPlayActivity activity;
    protected View overlayView;

    public BaseOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    protected int getOverlayWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected int getOverlayHeight() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected boolean shouldInterceptTouch() {
        return false;
    }

    public boolean isShowing() {
        return overlayView != null && overlayView.getParent() != null;
    }

    protected void addToContainer() {
        // The cast requires the activity's overlay view to be a FrameLayout.
        FrameLayout container = (FrameLayout) activity.getOverlayView();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getOverlayWidth(), getOverlayHeight()
        );
        params.gravity = Gravity.CENTER;

        // Adding at the current child count puts the overlay on top of every view already in the
        // container.
        int index = container.getChildCount();
        container.addView(overlayView, index, params);
    }

    public void show() {
        if (overlayView == null) {
            overlayView = createView();

            // These hooks are read only when the view is first built, so changing their result
            // later does not affect an existing view.
            if (shouldInterceptTouch()) {
                overlayView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so none reaches the player views
                        // beneath.
                        return true;
                    }
                });
            }

            Drawable personal = createBackground();
            ViewUtils.setBackground(overlayView, personal);
        }

        // The parent check makes repeated show calls harmless, with no duplicate add.
        if (overlayView.getParent() == null) {
            addToContainer();
        }
    }

    public void hide() {
        if (isShowing()) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            parent.removeView(overlayView);
        }
    }

    protected Drawable createBackground() {
        int radius = DensityUtil.dp2px(activity, 4);
        GradientDrawable drawable = new GradientDrawable();
        // Black at alpha 0x66, which is 102 of 255 or about 40% opaque.
        drawable.setColor(0x66000000);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Called once per instance, from the first show.
     */
    protected abstract View createView();

    public void onResume() {}

    public void onDestroy() {}

    public void onConfigurationChanged(Configuration newConfig) {}
}
