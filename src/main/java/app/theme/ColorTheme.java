/*
 * A two-color gradient theme. leftTopColor and rightBottomColor drive the backgrounds, the
 * contrast color, the lightness checks and equality, while themeColor and presetColor carry the
 * accent. A theme whose corners match row 0 of ThemeManager.themePresets is drawn top-to-bottom
 * and gets a fixed contrast color; all others draw diagonally and use a blended one. Until
 * updateContrast runs (shouldRefresh calls it), getContrastColor, isLightDialog and
 * createSolidDrawable see the initial -1. copyWithType moves the colors into a NightTheme,
 * ColorTheme or ImageSkin, which is how ThemeManager switches theme kinds.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;

import app.glide.ImageUtils;

import util.ColorUtils;

import res.DrawableLoader;

import skin.AbstractTheme;

import util.AppHolder;
import util.DensityUtil;
import util.MusicFileChecker;

public class ColorTheme extends AbstractTheme {
    /**
     * Holds -1 until updateContrast overwrites it.
     */
    protected int contrastColor = -1;
    protected int leftTopColor;
    /**
     * Zero means no preset accent; getEffectivePresetColor then falls back to themeColor.
     */
    protected int presetColor;
    protected int rightBottomColor;
    protected int themeColor;
    /**
     * String resource id taken from column 3 of a preset row.
     */
    protected int titleRes;

    @Override
    public int getContrastColor() {
        return this.contrastColor;
    }

    @Override
    public boolean shouldRefresh(Context context) {
        return updateContrast(context);
    }

    @Override
    public Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The two branches use the same colors and differ only in gradient direction.
        if (matchesPreset(0)) {
            gradientDrawable.setColors(new int[]{this.leftTopColor, this.rightBottomColor});
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        } else {
            gradientDrawable.setColors(new int[]{this.leftTopColor, this.rightBottomColor});
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        }
        return gradientDrawable;
    }

    @Override
    public boolean isGradient() {
        return true;
    }

    @Override
    public int getPressedColor() {
        return 654311423;
    }

    /**
     * A themeType of 99 gives a NightTheme, 1 gives a ColorTheme, and any other value gives an
     * ImageSkin. Only the six fields below are copied; any other field of the new object keeps
     * whatever its constructor sets.
     */
    public ColorTheme copyWithType(int themeType, boolean preserveStyle) {
        ColorTheme colorTheme;
        if (themeType == 99) {
            colorTheme = new NightTheme();
        } else {
            if (themeType == 1) {
                colorTheme = new ColorTheme();
            } else {
                colorTheme = new ImageSkin();
            }
        }
        colorTheme.presetColor = this.presetColor;
        colorTheme.themeColor = this.themeColor;
        colorTheme.leftTopColor = this.leftTopColor;
        colorTheme.rightBottomColor = this.rightBottomColor;
        colorTheme.titleRes = this.titleRes;
        colorTheme.contrastColor = this.contrastColor;
        return colorTheme;
    }

    public Drawable getPanelBackground() {
        return createBackground();
    }

    public int getLeftTopColor() {
        return this.leftTopColor;
    }

    public int getRightBottomColor() {
        return this.rightBottomColor;
    }

    public Drawable getHeaderBackground() {
        return createBackground();
    }

    /**
     * Both branches return true, so shouldRefresh reports a refresh on every call. Otherwise the
     * contrast is the color at position 0.5 between the two corners, as computed by
     * ColorUtils.getColorAt.
     */
    public boolean updateContrast(Context context) {
        if (matchesPreset(0)) {
            this.contrastColor = -12708770;
            return true;
        }
        this.contrastColor = ColorUtils.getColorAt(new int[]{this.leftTopColor, this.rightBottomColor}, 0.5f);
        return true;
    }

    /**
     * Compares against fixed values that equal the corners and accent of themePresets row 1, not
     * row 0.
     */
    public boolean isDefaultTheme() {
        return this.leftTopColor == -14540254 && this.rightBottomColor == -14540254 && this.themeColor == -15058;
    }

    /**
     * Only columns 0 and 1, the corners, are compared, so the accent and title are ignored. An
     * index outside the table gives false rather than throwing.
     */
    public boolean matchesPreset(int index) {
        int[][] presets = ThemeManager.themePresets;
        if (index >= 0 && index < presets.length) {
            int[] preset = presets[index];
            if (this.leftTopColor == preset[0] && this.rightBottomColor == preset[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same gradient as createBackground, adds a corner radius in the units passed, and
     * sets it as the view's background rather than its image.
     */
    public void setGradientBackground(ImageView imageView, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (matchesPreset(0)) {
            gradientDrawable.setColors(new int[]{this.leftTopColor, this.rightBottomColor});
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        } else {
            gradientDrawable.setColors(new int[]{this.leftTopColor, this.rightBottomColor});
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        }
        gradientDrawable.setCornerRadius((float) cornerRadius);
        imageView.setBackground(gradientDrawable);
    }

    public void applyBackground(ImageView imageView) {
        ImageUtils.setImageDrawableSafe(imageView, createBackground());
    }

    public void setLeftTopColor(int color) {
        this.leftTopColor = color;
    }

    public void setPresetColor(int color) {
        this.presetColor = color;
    }

    @Override
    public int getBackgroundColor() {
        return 452984831;
    }

    public void setRightBottomColor(int color) {
        this.rightBottomColor = color;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.pop_bg_white);
    }

    /**
     * Equality looks only at the two corner colors. Any ColorTheme subclass, ImageSkin included,
     * can be equal if its corners match, but an argument that reports night mode never is.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorTheme)) {
            return false;
        }
        ColorTheme colorTheme = (ColorTheme) obj;
        if (colorTheme.isNightMode()) {
            return false;
        }
        return this.leftTopColor == colorTheme.leftTopColor && this.rightBottomColor == colorTheme.rightBottomColor;
    }

    @Override
    public int getTextColor() {
        return -1;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getEffectivePresetColor() {
        int color = this.presetColor;
        return color == 0 ? getThemeColor() : color;
    }

    @Override
    public Drawable getDialogBackground() {
        // A top-right to bottom-left gradient of the corners, with 12 dp corners converted to
        // pixels.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{this.leftTopColor, this.rightBottomColor});
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(AppHolder.getInstance().getApplication(), 12.0f));
        return gradientDrawable;
    }

    @Override
    public int getDividerColor() {
        return -1;
    }

    @Override
    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    @Override
    public boolean isLightTheme() {
        // Lightness is judged from the top-left corner only.
        return MusicFileChecker.isLightColor(this.leftTopColor);
    }

    @Override
    public boolean isCustom() {
        return false;
    }

    @Override
    public int getSecondaryTextColor() {
        return -2130706433;
    }

    @Override
    public boolean isLightDialog() {
        return MusicFileChecker.isLightColor(this.contrastColor);
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public int getThemeColor() {
        return this.themeColor;
    }

    @Override
    public Drawable createSolidDrawable() {
        return new ColorDrawable(getContrastColor());
    }
}
