/*
 * Hosts a subclass's content inside a full-window bottom sheet driven by BottomSheetBehavior.
 * onCreateView inflates a container with an outside-touch area, a coordinator and a rounded sheet
 * frame, then configures the behavior. It asks createContentView for the content and places it in
 * the frame. Dismissal goes through requestDismiss and the hidden-state callback, through outside
 * touches, or through the accessibility dismiss action; the behavior callback is removed again in
 * onDestroyView.
 */
package app.sheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import util.Layouts;
import util.ViewIds;
import util.ScreenUtil;

public abstract class BottomSheetFragment<T extends BActivity> extends BaseDialogFragment<T> {
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected FrameLayout containerLayout;
    protected CornerFrameLayout cornerLayout;

    protected View contentView;

    protected BottomSheetBehavior sheetBehavior;
    /**
     * While false, its default, requestDismiss skips hiding the sheet and dismisses at once.
     */
    protected boolean hideOnBack;

    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        public void onSlide(View view, float slideOffset) {
        }

        public void onStateChanged(View view, int newState) {
            // Any transition to hidden, from a swipe or from requestDismiss, ends in a dismissal
            // request.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                requestDismiss();
            }
        }
    };

    /**
     * Returned values are layout param sizes, such as MATCH_PARENT or WRAP_CONTENT.
     */
    protected int getContentWidth(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getContentHeight(Configuration newConfig) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected final int getDialogWidth(Configuration newConfig) {
        // The window always fills the screen; the visible size comes from getContentWidth and
        // getContentHeight instead.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getWindowHeight(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    protected final boolean isFullWindow() {
        return true;
    }

    protected float[] getCornerRadii() {
        return null;
    }

    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // A sheet that opts out of hiding stays unhideable whatever cancelable is set to.
        if (sheetBehavior != null && isHideable()) {
            sheetBehavior.setHideable(cancelable);
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        if (sheetBehavior != null) {
            // keepState true leaves the behavior's current state and peek height as they are.
            setupBehavior(sheetBehavior, landscape, true);
        }
    }

    // Hides the sheet first; the hidden-state callback then completes the dismissal.
    @Override
    protected void requestDismiss() {
        // Trace with hideOnBack true: the first call sets the state to hidden, the callback calls
        // back in, and the state check now routes to super.
        if (this.sheetBehavior == null || !hideOnBack ||
                this.sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            super.requestDismiss();
        } else {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    protected boolean isHideable() {
        return true;
    }

    protected void setDisallowIntercept(boolean disallow) {
        if (this.coordinatorLayout != null) {
            this.coordinatorLayout.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * The expanded, skip-collapsed setup runs only on first creation (keepState false); a huge
     * peek height keeps the sheet from resting half open.
     */
    protected void setupBehavior(BottomSheetBehavior behavior, boolean landscape, boolean keepState) {
        if (!keepState) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        boolean newLandscape = ScreenUtil.isLandscape(newConfig);
        if (this.landscape != newLandscape) {
            // Only an orientation flip resizes the content; the content's existing layout params
            // are reused with the new width and height.
            if (this.contentView != null) {
                ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
                layoutParams.width = getContentWidth(newConfig);
                layoutParams.height = getContentHeight(newConfig);
                this.contentView.setLayoutParams(layoutParams);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(Layouts.bottom_sheet_dialog, null);
        this.containerLayout = layout;
        this.coordinatorLayout = layout.findViewById(ViewIds.coordinator);
        // Intercepting is switched on only for sheets that cannot be hidden.
        coordinatorLayout.setInterceptTouchEvent(!isHideable());
        CornerFrameLayout cornerFrameLayout = this.containerLayout.findViewById(ViewIds.bottom_sheet);
        this.cornerLayout = cornerFrameLayout;
        BottomSheetBehavior behavior = BottomSheetBehavior.from(cornerFrameLayout);
        this.sheetBehavior = behavior;
        // Swipe-to-hide needs both a hideable sheet and a cancelable dialog.
        behavior.setHideable(isHideable() && isCancelable());
        sheetBehavior.addBottomSheetCallback(this.sheetCallback);
        // First setup (keepState false) expands the sheet before any content exists.
        setupBehavior(sheetBehavior, landscape, false);
        float[] cornerRadii = getCornerRadii();
        if (cornerRadii != null) {
            // A null radii array leaves the frame's corners as they are.
            cornerLayout.setRadiusArray(cornerRadii);
        }
        this.contentView = createContentView(inflater, this.cornerLayout, savedInstanceState);
        // A content view that already has a parent is left where it is; only detached views get
        // the computed size and bottom gravity.
        if (this.contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            int contentWidth = getContentWidth(configuration);
            int contentHeight = getContentHeight(configuration);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
            layoutParams.gravity = Gravity.BOTTOM;
            cornerLayout.addView(this.contentView, layoutParams);
        }
        // Touches outside the sheet are always consumed, and dismiss only while cancelable,
        // resumed and cancel-on-outside-touch is enabled.
        containerLayout.findViewById(ViewIds.touch_outside).setOnTouchListener((v, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            return true;
        });
        // Consumes touches on the sheet so they never reach the outside-touch area beneath it.
        cornerLayout.setOnTouchListener((v, event) -> true);
        ViewCompat.setAccessibilityDelegate(cornerLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isCancelable()) {
                    // The dismiss action is offered only while
                    // cancelable, and handled below under the same check.
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                    return;
                }
                // Not cancelable: the node is marked non-dismissable and gets no dismiss action.
                info.setDismissable(false);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Re-checks cancelable, which may have changed since the node info was built.
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                } else {
                    return super.performAccessibilityAction(host, action, args);
                }
            }
        });
        return this.containerLayout;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onDestroyView() {
        if (this.sheetBehavior != null) {
            // Removed so the behavior no longer calls requestDismiss on this fragment after its
            // view is gone.
            this.sheetBehavior.removeBottomSheetCallback(this.sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    protected View getAnimationTarget(View view) {
        // Animates only the sheet frame, not the full-window container around it.
        return cornerLayout;
    }
}
