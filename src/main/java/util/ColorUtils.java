package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour helpers: state arrays, ColorStateList and state drawable factories, and colour
 * interpolation along a list of colours.
 */
public final class ColorUtils {

    /** Matches any state; used as the last, catch-all entry of a state list. */
    public static final int[] STATE_NORMAL = new int[]{};
    public static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    /** The pressed state, e.g. while a handle is being dragged. */
    public static final int[] STATE_ACTIVE = new int[]{android.R.attr.state_pressed};
    public static final int[] STATE_ENABLED = new int[]{android.R.attr.state_enabled};
    /**
     * A negative attribute matches when that state is absent, so this matches disabled views.
     */
    public static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    public static final int[] UNFOCUSED_STATE = new int[]{-android.R.attr.state_focused};
    public static final int[] UNPRESSED_STATE = new int[]{-android.R.attr.state_pressed};

    /** The states shown in the active colour of a two-colour list. */
    private static final int[][] ACTIVE_STATES = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_selected},
            new int[]{android.R.attr.state_checked},
            new int[]{android.R.attr.state_activated}};

    private ColorUtils() {
    }

    /**
     * A list showing activeColor while the view is pressed, selected, checked or activated, and
     * normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        // One slot for each active state, plus the catch-all.
        int[][] states = new int[ACTIVE_STATES.length + 1][];
        int[] colors = new int[states.length];
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i] = ACTIVE_STATES[i];
            colors[i] = activeColor;
        }
        // A ColorStateList uses the first entry that matches. The catch-all must come last, or it
        // would hide the active states.
        states[ACTIVE_STATES.length] = STATE_NORMAL;
        colors[ACTIVE_STATES.length] = normalColor;
        return new ColorStateList(states, colors);
    }

    /**
     * Like {@link #createColorStateList(int, int)}, with disabledColor taking precedence while
     * the view is disabled.
     */
    public static ColorStateList createColorStateList(int normalColor, int activeColor, int disabledColor) {
        int[][] states = new int[ACTIVE_STATES.length + 2][];
        int[] colors = new int[states.length];
        // Disabled goes first, so a disabled view shows disabledColor even while pressed or
        // selected.
        states[0] = STATE_DISABLED;
        colors[0] = disabledColor;
        for (int i = 0; i < ACTIVE_STATES.length; i++) {
            states[i + 1] = ACTIVE_STATES[i];
            colors[i + 1] = activeColor;
        }
        states[states.length - 1] = STATE_NORMAL;
        colors[colors.length - 1] = normalColor;
        return new ColorStateList(states, colors);
    }

    /** A list showing disabledColor while the view is disabled and enabledColor otherwise. */
    public static ColorStateList createEnabledStateList(int enabledColor, int disabledColor) {
        // Disabled first, then the catch-all, because the first match wins.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL}, new int[]{disabledColor, enabledColor});
    }

    /** A list for edit field underlines: focusedColor while focused, normalColor otherwise. */
    public static ColorStateList createEditTextTintList(int normalColor, int focusedColor) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused}, STATE_NORMAL},
                new int[]{focusedColor, normalColor});
    }

    /**
     * A drawable showing disabled while the view is disabled, selected while it is selected and
     * normal otherwise. A null selected or disabled drawable leaves that state out.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable also uses the first match. Adding disabled before selected makes it
        // win when both hold.
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (selected != null) {
            drawable.addState(STATE_SELECTED, selected);
        }
        // Added last, so it applies only when no earlier state matched.
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    /**
     * The colour at fraction (0 to 1) along the colours, spaced evenly and blended linearly per
     * ARGB channel; e.g. 0.5 of {red, blue} is the mid purple. Fractions outside 0..1 are
     * clamped.
     */
    public static int getColorAt(int[] colors, float fraction) {
        // colors must hold at least one colour. With one there is nothing to blend.
        if (colors.length == 1) {
            return colors[0];
        }
        float clamped = Math.max(0f, Math.min(1f, fraction));
        // For example, with 3 colours and fraction 0.75, position is 1.5. That blends colors[1]
        // and colors[2] half and half.
        float position = clamped * (colors.length - 1);
        // At fraction 1, position is length - 1. Capping index at length - 2 keeps index + 1 in
        // range, and the ratio of 1 gives the last colour.
        int index = Math.min((int) position, colors.length - 2);
        return androidx.core.graphics.ColorUtils.blendARGB(colors[index], colors[index + 1], position - index);
    }

    /**
     * A left-to-right gradient through the colours with 2dp rounded ends, e.g. the track of a
     * colour picker bar.
     */
    public static Drawable createGradientDrawable(Context context, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // 2dp turned into pixels for the current screen density.
        drawable.setCornerRadius(DensityUtil.dp2px(context, 2.0f));
        return drawable;
    }
}
