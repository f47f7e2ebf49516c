package skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Base of the themes: a flat dark theme with the default accent, whose text, pressed, fill and
 * divider colors follow isLightTheme() and whose dialog colors follow isLightDialog(). Subclasses
 * override the background, the accent and whichever colors they draw differently.
 */
public abstract class AbstractTheme implements Theme {

    /**
     * The accent a theme starts with.
     */
    public static final int DEFAULT_THEME_COLOR = 0xFFFFC52E;

    /**
     * The contrast color of the base theme, and the popup background when dialogs are dark.
     */
    private static final int DARK_BACKGROUND = 0xFF222222;

    private int themeColor = DEFAULT_THEME_COLOR;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    /**
     * True for themes the user made rather than ones that come with the app.
     */
    public boolean isCustom() {
        return false;
    }

    @Override
    public boolean isGradient() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * True when the background is dark whatever the theme's colors say.
     */
    public boolean isDarkBackground() {
        // By default this is the inverse of isLightTheme(); override it where the background and
        // the content colors disagree.
        return !isLightTheme();
    }

    @Override
    public boolean shouldRefresh(Context context) {
        return false;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public void setThemeColor(int color) {
        themeColor = color;
    }

    @Override
    public int getEffectivePresetColor() {
        return DEFAULT_THEME_COLOR;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getTextColor() {
        // The light-theme text is black at alpha 0xDE (222 of 255, about 87% opaque); the
        // dark-theme text is opaque white.
        return isLightTheme() ? 0xDE000000 : Color.WHITE;
    }

    @Override
    public int getSecondaryTextColor() {
        return isLightTheme() ? 0x8A000000 : 0x80FFFFFF;
    }

    @Override
    public int getHintColor() {
        // Hints are fainter than secondary text: 0x61 is about 38% and 0x4D about 30% opaque.
        return isLightTheme() ? 0x61000000 : 0x4DFFFFFF;
    }

    @Override
    public int getPressedColor() {
        // The dark pressed overlay (0x27) is stronger than the dark fill and divider (0x1A), so a
        // pressed row still shows over a fill.
        return isLightTheme() ? 0x1A000000 : 0x27FFFFFF;
    }

    @Override
    public int getBackgroundColor() {
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getDividerColor() {
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    /**
     * The color laid over a picture background; none by default.
     */
    public int getOverlayColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getContrastColor() {
        return DARK_BACKGROUND;
    }

    @Override
    public Drawable createBackground() {
        // A new drawable on every call, so one caller's bounds or alpha never reach another's.
        return new ColorDrawable(getContrastColor());
    }

    /**
     * A new drawable filled with the contrast color.
     */
    public Drawable createSolidDrawable() {
        return new ColorDrawable(getContrastColor());
    }

    /**
     * The background of popup menus.
     */
    public Drawable getPopupBackground() {
        // This follows isLightDialog(), not the contrast color, so a light dialog theme gets white
        // popups.
        return new ColorDrawable(isLightDialog() ? Color.WHITE : DARK_BACKGROUND);
    }

    @Override
    public boolean isLightDialog() {
        // The base contrast color 0xFF222222 has a luminance of about 0.016, so the base theme's
        // dialogs are dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(getContrastColor()) > 0.5;
    }

    @Override
    public Drawable getDialogBackground() {
        return new ColorDrawable(getContrastColor());
    }

    @Override
    public int getDialogTextColor() {
        return isLightDialog() ? 0xDE000000 : Color.WHITE;
    }

    @Override
    public int getDialogSecondaryTextColor() {
        return isLightDialog() ? 0x8A000000 : 0x80FFFFFF;
    }

    @Override
    public int getDialogPressedColor() {
        return isLightDialog() ? 0x1A000000 : 0x1AFFFFFF;
    }
}
