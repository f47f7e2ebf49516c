/*
 * Base for themed dialog sheets: it rounds the sheet's corners and styles views from the current
 * skin according to their tag. applyTheme(Theme, Object, View) matches the tag against a fixed set
 * of names and colors the view according to its type. It returns true for any name it knows,
 * whether or not the view's type matched, and false for the rest.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.ImageViewCompat;

import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

import java.util.Arrays;

public abstract class ThemedDialogSheet extends MusicSheetFragment {
    @Override
    protected float[] getCornerRadii() {
        // Only the top corners are rounded
        float[] radii = new float[8];
        // Of the eight radii (an x and y pair per corner), entries 0 to 3 get 16dp and entries 4
        // to 7 keep their 0 default; a new array is built on each call.
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(activity, 16.0F));
        return radii;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
                // Only clickable titles get a pressed-state background; plain titles keep whatever
                // background they have.
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
                }
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
                if (view.isClickable()) {
                    // Image titles use the circular selector, text titles the rectangular one.
                    ViewUtils.setBackground(view, DrawableUtils.createCircleSelector(0, theme.getDialogPressedColor()));
                }
            }
            // Reported as handled even for a view that is neither text nor image.
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogSecondaryTextColor()));
            }
            return true;
        } else if ("dialogMessageColor2".equals(tag)) {
            // Same styling as dialogMessage, with the secondary text color.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            // Buttons take the accent theme color rather than the text color; non-TextViews are
            // left unstyled but still reported as handled.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        } else if ("dialogBottomItemBackground".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getDialogTextColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Images here are tinted through a color filter instead of an image tint list.
                imageView.setColorFilter(theme.getDialogTextColor());
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets a divider drawable in the divider color; any other view is itself
            // treated as the divider line and filled with it.
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                listView.setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogItem".equals(tag)) {
            // Same as the title case: clickable views get a pressed selector, circular for images.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getDialogTextColor());
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
                }
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createCircleSelector(0, theme.getDialogPressedColor()));
                }
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils.createColorStateList(theme.getDialogSecondaryTextColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                // The checkbox button tint is built from three colors: dialog text, theme accent
                // and secondary text, in that order.
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                int themePrimary = theme.getDialogTextColor();
                int bg = theme.getDialogSecondaryTextColor();
                int colorAccent = theme.getThemeColor();
                androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox,
                        ColorUtils.createColorStateList(themePrimary, colorAccent, bg));
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getDialogTextColor());
                editText.setHintTextColor(theme.getDialogSecondaryTextColor());
                // Text selection highlight uses the accent color at alpha 77 of 255, about 30%
                // opacity.
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
                Drawable background = editText.getBackground();
                // An EditText without a background is left untinted.
                if (background != null) {
                    Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(background);
                    androidx.core.graphics.drawable.DrawableCompat.setTintList(wrapped,
                            ColorUtils.createEditTextTintList(theme.getDialogSecondaryTextColor(), theme.getThemeColor()));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Looks up the current theme on every call, so a sheet built after a skin change gets the
        // new background.
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }
}
