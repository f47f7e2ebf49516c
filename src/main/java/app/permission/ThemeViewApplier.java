/*
 * Maps tag strings on dialog views to theme styling. Each recognised tag styles the view and
 * returns true. Any other tag returns false, so a caller such as NotificationPermissionDialog can
 * handle tags of its own first. Each branch casts the view to the type it expects for that tag.
 */
package app.permission;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import util.DensityUtil;
import util.DrawableUtils;
import util.ColorUtils;

import skin.Theme;
import skin.ItemClickHandler;

public class ThemeViewApplier implements ItemClickHandler {
    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // "dialogTitle" accepts a TextView or an ImageView. Any other view type is left unstyled
        // but still returns true.
        if ("dialogTitle".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(obj)) {
            ((TextView) view).setTextColor(-1);
            view.setBackground(DrawableUtils.createRoundSelector(theme.getThemeColor(), 872415231, 1000.0f));
            return true;
        } else if ("dialogCancel".equals(obj)) {
            TextView textView = (TextView) view;
            // Both text colours start with the dark-theme values, and each is switched when the
            // theme is light.
            int pressedColor = 1728053247;
            int normalColor = theme.isLightTheme() ? Integer.MIN_VALUE : -1711276033;
            if (theme.isLightTheme()) {
                pressedColor = 1291845632;
            }
            textView.setTextColor(ColorUtils.createColorStateList(normalColor, pressedColor));
            return true;
        } else if ("dialogToggle".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
            return true;
        } else if ("themeOval".equals(obj)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(theme.getThemeColor());
            view.setBackground(gradientDrawable);
            return true;
        } else if ("dialogPreview".equals(obj)) {
            // "dialogPreview" uses a 16 dp radius and "dialogPreview2" a 10 dp radius. Both use
            // the same fill choice for light and dark themes.
            view.setBackground(DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(view.getContext(), 16.0f), theme.isLightTheme() ? -657931 : -1));
            return true;
        } else if (!"dialogPreview2".equals(obj)) {
            return false;
        } else {
            view.setBackground(DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(view.getContext(), 10.0f), theme.isLightTheme() ? -657931 : -1));
            return true;
        }
    }
}
