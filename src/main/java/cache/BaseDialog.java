package cache;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the code-built dialogs (alert, list, loading): holds the window options shared by every
 * builder and puts a finished panel into an {@link AlertDialogWrapper} window.
 */
public abstract class BaseDialog {

    /** Widest a dialog window gets, in dp, so landscape and tablet dialogs stay readable. */
    private static final int MAX_WIDTH_DP = 560;

    protected BaseDialog() {
    }

    /**
     * Window options of a dialog. Fields are public and read when the dialog is created, so a
     * builder can be filled field by field. Colours left at 0 are taken from {@link #lightStyle}.
     */
    public static class BaseDialogBuilder {
        /** Panel background; when null a rounded rectangle of {@link #backgroundColor} is drawn. */
        public Drawable background;
        /** Fill of the default background; 0 means white for a light style, dark grey otherwise. */
        public int backgroundColor;
        /** Corner radii of the default background in px: top-left, top-right, bottom-right, bottom-left. */
        public float[] cornerRadii;
        /** Dim behind the window, 0..1; negative keeps the theme's dim. */
        public float dimAmount = -1f;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /** Window animation style resource; -1 keeps the theme's animations, 0 means none. */
        public int animationStyle = -1;
        /** Space kept between the window and the screen edges, in px. */
        public int marginLeft;
        public int marginRight;
        public int marginTop;
        public int marginBottom;
        /** Window elevation (shadow), in px. */
        public float elevation;
        /** True when the panel is light, so default texts are dark. */
        public boolean lightStyle = true;
        /** Window gravity: centred, or at the bottom for bottom panels. */
        public int gravity = Gravity.CENTER;
        /** Soft-input mode of the window (WindowManager.LayoutParams.SOFT_INPUT_*); 0 leaves it unset. */
        public int inputType;
        /** The dialog's own view; dialogs with no title, message or buttons show only this view. */
        public View contentView;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;

        /**
         * @param context used to turn the default metrics into px
         * @param bottom  true for a panel at the bottom of the screen, false for a centred dialog
         */
        protected BaseDialogBuilder(Context context, boolean bottom) {
            float radius = dp(context, 8);
            cornerRadii = new float[]{radius, radius, radius, radius};
            int margin = (int) dp(context, 24);
            marginLeft = margin;
            marginRight = margin;
            marginTop = margin;
            marginBottom = margin;
            elevation = dp(context, 8);
            gravity = bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        }
    }

    /** dp to px for the given context. */
    static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The builder's background colour, or the light/dark default. */
    static int resolveBackgroundColor(BaseDialogBuilder builder) {
        if (builder.backgroundColor != 0) {
            return builder.backgroundColor;
        }
        return builder.lightStyle ? Color.WHITE : 0xff2b2b2b;
    }

    /**
     * Creates the wrapper window for the builder's options. The caller sets the panel with
     * {@link #setPanel} before showing it.
     */
    static AlertDialogWrapper createWrapper(Activity activity, BaseDialogBuilder builder) {
        AlertDialogWrapper wrapper = new AlertDialogWrapper(activity, builder);
        wrapper.setCancelable(builder.cancelable);
        wrapper.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.keyListener != null) {
            wrapper.setOnKeyListener(builder.keyListener);
        }
        if (builder.dismissListener != null) {
            wrapper.setOnDismissListener(builder.dismissListener);
        }
        return wrapper;
    }

    /**
     * Puts the panel into the wrapper and sizes and places the window: the panel background
     * becomes the window background so the window shadow follows its corners.
     */
    static void setPanel(AlertDialogWrapper wrapper, BaseDialogBuilder builder, View panel) {
        Context context = wrapper.getContext();
        wrapper.setContentView(panel);
        Window window = wrapper.getWindow();
        if (window == null) {
            return;
        }
        Drawable background = builder.background;
        if (background == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(resolveBackgroundColor(builder));
            float[] r = builder.cornerRadii;
            if (r != null && r.length >= 4) {
                drawable.setCornerRadii(new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]});
            }
            background = drawable;
        }
        window.setBackgroundDrawable(background);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setElevation(builder.elevation);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = metrics.widthPixels - builder.marginLeft - builder.marginRight;
        params.width = Math.min(width, (int) dp(context, MAX_WIDTH_DP));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = builder.gravity;
        // Unequal side margins move the window off the centre line.
        params.x = (builder.marginLeft - builder.marginRight) / 2;
        int vertical = builder.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            params.y = builder.marginBottom;
        } else if (vertical == Gravity.TOP) {
            params.y = builder.marginTop;
        }
        if (builder.dimAmount >= 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = builder.dimAmount;
        }
        window.setAttributes(params);
        if (builder.animationStyle != -1) {
            window.setWindowAnimations(builder.animationStyle);
        }
        if (builder.inputType != 0) {
            window.setSoftInputMode(builder.inputType);
        }
    }

    /** Shows the wrapper unless its activity is already going away. */
    static void showWrapper(Activity activity, AlertDialogWrapper wrapper) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        wrapper.show();
    }
}
