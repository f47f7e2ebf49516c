package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One skin of the app: the accent color, whether the screens are light, the colors of text,
 * pressed states, fills and dividers drawn on the screen background, and the same for dialogs and
 * sheets, which sit on their own background.
 */
public interface Theme {

    /**
     * The kind of theme (the subclass's own numbering; 99 is night).
     */
    int getType();

    boolean isNightMode();

    /**
     * True when the background is a gradient or a picture rather than one flat color.
     */
    boolean isGradient();

    boolean isTransparent();

    /**
     * Loads what the theme draws from (a picture skin decodes its bitmaps) and reports whether the
     * theme changed, so the views must be styled again.
     */
    boolean shouldRefresh(Context context);

    /**
     * The accent color, chosen by the user or taken from the preset.
     */
    int getThemeColor();

    /**
     * Replaces the accent that getThemeColor returns from now on.
     */
    void setThemeColor(int color);

    /**
     * The accent color the theme comes with, used as the default choice.
     */
    int getEffectivePresetColor();

    /**
     * True when the screen background is light, so content on it is drawn dark.
     */
    boolean isLightTheme();

    /**
     * The colors from here to getDividerColor are for content on the screen background; dialog
     * content uses the getDialog colors.
     */
    int getTextColor();

    int getSecondaryTextColor();

    int getHintColor();

    int getPressedColor();

    /**
     * A faint fill for tracks, placeholders and unselected states.
     */
    int getBackgroundColor();

    int getDividerColor();

    /**
     * The one color that stands for the whole background, for surfaces that take a plain color.
     */
    int getContrastColor();

    /**
     * A new drawable of the screen background.
     */
    Drawable createBackground();

    /**
     * True when the dialog background is light, so dialog content is drawn dark.
     */
    boolean isLightDialog();

    /**
     * Drawn behind dialogs and sheets; isLightDialog says whether it is light.
     */
    Drawable getDialogBackground();

    int getDialogTextColor();

    int getDialogSecondaryTextColor();

    /**
     * The pressed overlay for items inside dialogs, matched to the dialog background.
     */
    int getDialogPressedColor();
}
