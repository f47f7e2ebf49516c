package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View helpers for backgrounds, visibility and the enabled and selected states.
 */
public final class ViewUtils {

    /** Alpha of a view greyed out by {@link #setEnabledAlpha(View, boolean)}. */
    private static final float DISABLED_ALPHA = 0.4f;

    private ViewUtils() {
    }

    /** Sets the background drawable, keeping the view's padding as it was. */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    public static void applyBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** True unless the view is VISIBLE. */
    public static boolean isHidden(View view) {
        return view.getVisibility() != View.VISIBLE;
    }

    /** VISIBLE when visible is true, GONE otherwise. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** GONE when hidden is true, VISIBLE otherwise. */
    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /** INVISIBLE (still taking its space) when invisible is true, VISIBLE otherwise. */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** Enables or disables the view and, for a group, every view inside it. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /** Like {@link #setEnabled(View, boolean)}, and also dims the view while disabled. */
    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        setEnabled(view, enabled);
        view.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Shows an on/off switch image as on or off; the image's drawable and tint switch on the
     * selected state.
     */
    public static void setSwitchState(ImageView switchView, boolean on) {
        if (switchView != null) {
            switchView.setSelected(on);
        }
    }
}
