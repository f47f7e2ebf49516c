/*
 * Builds themed drawables and color lists for equalizer widgets. applyStyle reads a view's tag
 * string and, when the view has the expected type, swaps in backgrounds, selectors, tints and
 * seek-bar drawables built from the current theme color. An unknown tag or a view of the wrong
 * type is left untouched. The helpers compose layered and state-list drawables: createLayer tints
 * a top layer over a base. The two seek-bar builders stack a rounded track under a progress layer
 * whose color switches between the theme color and a fixed disabled color.
 */
package app.audioui;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import app.theme.ColorTheme;

import res.DrawableLoader;

import skin.ThemeManager;

import util.AppHolder;
import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * Skins the equalizer views according to their tag and the current theme.
 */
public abstract class EqualizerDrawables {

    public static void applyStyle(final Context context, final Object tag, final View view) {
        final ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        final int color = theme.getThemeColor();
        // Tags are compared by calling equals on the constant, so a null tag falls through every
        // branch.
        if ("spinnerBackground".equals(tag)) {
            // Light themes use a drawable resource, and dark themes get a generated rounded
            // selector with a 3 dp corner.
            if (theme.isLightTheme()) {
                ViewUtils.setBackground(view, context.getResources().getDrawable(R.drawable.equalizer_text_bg));
            }
            else {
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(452984831, 654311423, DensityUtil.dp2px(context, 3.0f)));
            }
        }
        else if ("spinnerDivider".equals(tag)) {
            ViewUtils.setBackground(view, createColorDrawable(-1, -859318811));
        }
        else if ("spinnerText".equals(tag)) {
            if (view instanceof TextView) {
                // The arrow goes at the end. Its bounds are set to its minimum size because
                // setCompoundDrawables needs drawables that already have bounds.
                final Drawable drawable = DrawableLoader.getDrawable(view.getContext(), R.drawable.vector_arrow_down);
                // If the arrow cannot be loaded, the text color below is still applied.
                if (drawable != null) {
                    final Drawable newDrawable = DrawableCompat.wrap(drawable);
                    newDrawable.setBounds(0, 0, newDrawable.getMinimumWidth(), newDrawable.getMinimumHeight());
                    DrawableCompat.setTintList(newDrawable, ColorUtils.createEnabledStateList(-1, -859318811));
                    ((TextView)view).setCompoundDrawables((Drawable)null, (Drawable)null, newDrawable, (Drawable)null);
                }
                ((TextView)view).setTextColor(ColorUtils.createEnabledStateList(-1, -859318811));
            }
        }
        else if ("equalizerSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                final Drawable on = DrawableLoader.getDrawable(context, R.drawable.effect_switch_on_bg);
                final Drawable top = DrawableLoader.getDrawable(context, R.drawable.effect_switch_on_light);
                final Drawable off = DrawableLoader.getDrawable(context, R.drawable.effect_switch_off);
                final LayerDrawable selectedDrawable = createLayer(on, top, color);
                // The selected entry is added before the normal one because a StateListDrawable
                // uses the first entry that matches the view's state.
                final StateListDrawable selector = new StateListDrawable();
                selector.addState(ColorUtils.STATE_SELECTED, (Drawable)selectedDrawable);
                selector.addState(ColorUtils.STATE_NORMAL, off);
                selector.setState(ColorUtils.STATE_NORMAL);
                ((ImageView)view).setImageDrawable((Drawable)selector);
            }
        }
        else if ("equalizerSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                final Drawable bg = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_v_bg);
                final Drawable light = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_v_light);
                final Drawable disabledLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_v_light_disabled);
                final LayerDrawable normalDrawable = createLayer(bg, light, color);
                // The disabled thumb reuses the same base drawable, with a light layer in the
                // fixed disabled color.
                final LayerDrawable disabledDrawable = createLayer(bg, disabledLight, -859318811);
                final StateListDrawable selectableDrawable = new StateListDrawable();
                selectableDrawable.addState(ColorUtils.STATE_ENABLED, (Drawable)normalDrawable);
                selectableDrawable.addState(ColorUtils.STATE_DISABLED, (Drawable)disabledDrawable);
                ((SeekBar)view).setThumb((Drawable)selectableDrawable);
                ((SeekBar)view).setProgressDrawable(createVerticalSeekBarDrawable());
            }
        }
        else if ("effectText".equals(tag)) {
            // TextViews get a text color list and ImageViews get an image tint, both switching on
            // the enabled state.
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(ColorUtils.createEnabledStateList(-1, -859318811));
            }
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView)view, ColorUtils.createEnabledStateList(-1, -859318811));
            }
        }
        else if ("rotateBar".equals(tag)) {
            // The graduation tint takes three colors; the indicator overlay switches between the
            // theme color and the disabled color.
            if (view instanceof RotateStepBar) {
                ((RotateStepBar)view).setMainGraduationTintList(ColorUtils.createColorStateList(872415231, color, -859318811));
                ((RotateStepBar)view).setIndicatorOverlayTintList(ColorUtils.createEnabledStateList(color, -859318811));
            }
        }
        else if ("seekBarHorizontal".equals(tag) && view instanceof SeekBar) {
            // Same thumb setup as the vertical branch, but with the horizontal resources and
            // progress drawable.
            final Drawable bg = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_h_bg);
            final Drawable light = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_h_light);
            final Drawable disabledLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_h_light_disabled);
            final LayerDrawable normalDrawable = createLayer(bg, light, color);
            final LayerDrawable disabledDrawable = createLayer(bg, disabledLight, -859318811);
            final StateListDrawable selectableDrawable = new StateListDrawable();
            selectableDrawable.addState(ColorUtils.STATE_ENABLED, (Drawable)normalDrawable);
            selectableDrawable.addState(ColorUtils.STATE_DISABLED, (Drawable)disabledDrawable);
            ((SeekBar)view).setThumb((Drawable)selectableDrawable);
            ((SeekBar)view).setProgressDrawable(createHorizontalSeekBarDrawable());
        }
    }

    /**
     * Create or compose drawables used by equalizer views.
     */
    private static Drawable createColorDrawable(final int color, final int disableColor) {
        final StateListDrawable d = new StateListDrawable();
        // Disabled is added before enabled so a disabled view matches it first. The initial state
        // is enabled.
        d.addState(ColorUtils.STATE_DISABLED, (Drawable)new ColorDrawable(disableColor));
        d.addState(ColorUtils.STATE_ENABLED, (Drawable)new ColorDrawable(color));
        d.setState(ColorUtils.STATE_ENABLED);
        return d;
    }

    /**
     * Create or compose drawables used by equalizer views.
     */
    public static LayerDrawable createLayer(final Drawable bg, final Drawable top, final int color) {
        // The lighting filter multiplies the layer's colors by color, so the top layer takes on
        // that color. The filter is set on top itself before it is layered over bg.
        top.setColorFilter(new LightingColorFilter(color, 1));
        return new LayerDrawable(new Drawable[] { bg, top });
    }

    public static int getPanelColor() {
        final ColorTheme theme = (ColorTheme)ThemeManager.getInstance().getCurrentTheme();
        // Track color of the seek bars: one fixed value for light themes and another for dark
        // ones.
        if (theme.isLightTheme()) {
            return -15658735;
        }
        return 872415231;
    }

    /**
     * Create or compose drawables used by equalizer views.
     */
    public static LayerDrawable createVerticalSeekBarDrawable() {
        final int panelColor = getPanelColor();
        final int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        final int round = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 2.0f);
        // Both gradient ends use the same color, so each piece is a solid fill and the orientation
        // only follows the bar's direction.
        final GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { panelColor, panelColor });
        track.setCornerRadius((float)round);
        final GradientDrawable enabledProgress = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
        enabledProgress.setCornerRadius((float)round);
        final GradientDrawable disabledProgress = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { -859318811, -859318811 });
        disabledProgress.setCornerRadius((float)round);
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The progress layer switches on the enabled state between the theme color and the fixed
        // disabled color; every piece shares the 2 dp corner.
        stateListDrawable.addState(ColorUtils.STATE_ENABLED, (Drawable)enabledProgress);
        stateListDrawable.addState(ColorUtils.STATE_DISABLED, (Drawable)disabledProgress);
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { track, stateListDrawable });
        // Layer 0 (the track) and layer 1 (the progress state list) are tagged with fixed ids so
        // they can be looked up by id.
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }

    /**
     * Create or compose drawables used by equalizer views.
     */
    public static LayerDrawable createHorizontalSeekBarDrawable() {
        final int panelColor = getPanelColor();
        final int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        final int round = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 2.0f);
        // Same layering as the vertical version, with left-to-right gradients for a horizontal
        // bar.
        final GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { panelColor, panelColor });
        track.setCornerRadius((float)round);
        final GradientDrawable enabledProgress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, color });
        enabledProgress.setCornerRadius((float)round);
        final GradientDrawable disabledProgress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { -859318811, -859318811 });
        disabledProgress.setCornerRadius((float)round);
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ColorUtils.STATE_ENABLED, (Drawable)enabledProgress);
        stateListDrawable.addState(ColorUtils.STATE_DISABLED, (Drawable)disabledProgress);
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { track, stateListDrawable });
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }
}
