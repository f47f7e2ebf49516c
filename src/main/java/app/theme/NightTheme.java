/*
 * A night variant of the image skin. Every background it draws here is one fixed solid color, and
 * it reports itself as dark and never light. getType returns 99, the value that ThemeManager and
 * copyWithType use to pick this class. Two NightTheme objects compare equal whatever their colors,
 * because isNightMode is true here.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ezmusicplayer.demo.R;

import res.DrawableLoader;

import util.AppHolder;

public class NightTheme extends ImageSkin {
    @Override
    public int getContrastColor() {
        // This fixed value replaces the stored contrastColor, even though shouldRefresh still
        // updates that field.
        return -14540254;
    }

    @Override
    public boolean shouldRefresh(Context context) {
        // Both calls are made before the OR, so updateContrast runs even when the parent already
        // returned true.
        boolean refreshed = super.shouldRefresh(context);
        boolean contrastUpdated = updateContrast(context);
        return refreshed || contrastUpdated;
    }

    @Override
    public Drawable createBackground() {
        return new ColorDrawable(-14540254);
    }

    @Override
    public boolean isGradient() {
        return false;
    }

    @Override
    public Drawable getPanelBackground() {
        return createBackground();
    }

    @Override
    public Drawable getHeaderBackground() {
        return createBackground();
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isDarkBackground() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof NightTheme) && ((NightTheme) obj).isNightMode());
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public int hashCode() {
        return themeColor;
    }

    @Override
    public Drawable getDialogBackground() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isLightDialog() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public Drawable createSolidDrawable() {
        return new ColorDrawable(-14540254);
    }
}
