package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Factories for background drawables: pressed selectors (plain, rounded, circular, stroked),
 * rounded fills, ripples and seek bar progress drawables. A pressed colour is drawn over the
 * normal colour, so a translucent pressed colour lightens or darkens the normal one.
 */
public final class DrawableUtils {

    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    /**
     * An empty state set matches every state. A StateListDrawable uses the first entry that
     * matches, so this one must be added last or the pressed entry never shows.
     */
    private static final int[] STATE_ANY = new int[]{};

    private DrawableUtils() {
    }

    /** A rectangle in normalColor that shows pressedColor over it while pressed. */
    public static Drawable createSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed colour is blended with the normal one here, because a state list shows one
        // drawable at a time.
        drawable.addState(STATE_PRESSED, new ColorDrawable(overlay(normalColor, pressedColor)));
        drawable.addState(STATE_ANY, new ColorDrawable(normalColor));
        return drawable;
    }

    /** Like {@link #createSelector(int, int)}, with corners rounded by radius pixels. */
    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createShape(GradientDrawable.RECTANGLE, radius, overlay(normalColor, pressedColor), 0, 0));
        drawable.addState(STATE_ANY, createShape(GradientDrawable.RECTANGLE, radius, normalColor, 0, 0));
        return drawable;
    }

    /** Like {@link #createSelector(int, int)}, shaped as an oval (a circle on a square view). */
    public static Drawable createCircleSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createShape(GradientDrawable.OVAL, 0, overlay(normalColor, pressedColor), 0, 0));
        drawable.addState(STATE_ANY, createShape(GradientDrawable.OVAL, 0, normalColor, 0, 0));
        return drawable;
    }

    /** A rectangle filled with color, its corners rounded by radius pixels. */
    public static Drawable createRoundedDrawable(float radius, int color) {
        return createShape(GradientDrawable.RECTANGLE, radius, color, 0, 0);
    }

    /**
     * A rounded outline of strokeWidth pixels in strokeColor with a transparent inside that is
     * filled with pressedColor while pressed.
     */
    public static Drawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int pressedColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, 0, pressedColor);
    }

    /**
     * A rounded shape filled with fillColor and outlined with strokeWidth pixels of strokeColor
     * (no outline when strokeWidth is 0); pressedColor is drawn over the fill while pressed.
     */
    public static Drawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createShape(GradientDrawable.RECTANGLE, radius, overlay(fillColor, pressedColor), strokeWidth, strokeColor));
        drawable.addState(STATE_ANY, createShape(GradientDrawable.RECTANGLE, radius, fillColor, strokeWidth, strokeColor));
        return drawable;
    }

    /** A transparent-bounded ripple in rippleColor over a normalColor rectangle. */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        // Only the mask's alpha counts. An opaque mask keeps the ripple inside the bounds; a
        // ripple with no mask and no content spreads past them.
        Drawable mask = new ColorDrawable(0xffffffff);
        // A normalColor of 0, fully transparent, leaves no content, so nothing is drawn under the
        // ripple.
        Drawable content = normalColor == 0 ? null : new ColorDrawable(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    /** Like {@link #createRippleDrawable(int, int)}, with corners rounded by radius pixels. */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor, float radius) {
        // The rounded mask keeps the ripple inside the rounded corners.
        Drawable mask = createShape(GradientDrawable.RECTANGLE, radius, 0xffffffff, 0, 0);
        Drawable content = normalColor == 0 ? null : createShape(GradientDrawable.RECTANGLE, radius, normalColor, 0, 0);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    /**
     * A seek bar or progress bar drawable: a rounded track in backgroundColor and the played
     * part in progressColor. The layers carry the android background and progress ids the
     * widgets look up.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        Drawable background = createShape(GradientDrawable.RECTANGLE, radius, backgroundColor, 0, 0);
        // A ClipDrawable shows the share of its width given by its level, from 0 to 10000.
        // Progress 30 of 100 becomes level 3000 and shows the start 30% of the bar. START follows
        // the layout direction.
        Drawable progress = new ClipDrawable(createShape(GradientDrawable.RECTANGLE, radius, progressColor, 0, 0),
                Gravity.START, ClipDrawable.HORIZONTAL);
        return createProgressLayers(background, progress);
    }

    /**
     * A progress drawable whose played part is firstColor in the left half of the bar and
     * secondColor in the right half, e.g. a volume bar whose upper half is a boost.
     */
    public static Drawable createDualProgressDrawable(int backgroundColor, int secondColor, int firstColor, float radius) {
        Drawable background = createShape(GradientDrawable.RECTANGLE, radius, backgroundColor, 0, 0);
        // The split drawable is clipped as a whole, so below half progress only firstColor shows.
        // At level 7500, all of firstColor shows and half of the secondColor part.
        Drawable progress = new ClipDrawable(new SplitColorDrawable(firstColor, secondColor, radius),
                Gravity.START, ClipDrawable.HORIZONTAL);
        return createProgressLayers(background, progress);
    }

    /**
     * A drawable from two resources: resIds[0] normally and resIds[1] while the view is
     * selected.
     */
    public static Drawable createDrawable(Context context, int[] resIds) {
        StateListDrawable drawable = new StateListDrawable();
        // resIds needs at least two entries. The selected entry is added before the catch-all one
        // so that it can match.
        drawable.addState(new int[]{android.R.attr.state_selected}, AppCompatResources.getDrawable(context, resIds[1]));
        drawable.addState(STATE_ANY, AppCompatResources.getDrawable(context, resIds[0]));
        return drawable;
    }

    private static Drawable createProgressLayers(Drawable background, Drawable progress) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, progress});
        // ProgressBar finds the layer to give its level to by android.R.id.progress; the
        // background layer is left whole.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    private static GradientDrawable createShape(int shape, float radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        // The corner radius applies only to rectangles, so an oval ignores the radius passed in.
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(radius);
        }
        drawable.setColor(fillColor);
        // A width of 0 or less draws no outline.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** The colour seen when top is drawn over base, both with alpha. */
    private static int overlay(int base, int top) {
        // compositeColors takes the foreground first. Black at alpha 0x80 over opaque white gives
        // about 0xFF7F7F7F.
        return androidx.core.graphics.ColorUtils.compositeColors(top, base);
    }

    /** Fills its bounds with a rounded bar: left half in leftColor, right half in rightColor. */
    private static final class SplitColorDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int leftColor;
        private final int rightColor;
        private final float radius;
        private int alpha = 255;

        SplitColorDrawable(int leftColor, int rightColor, float radius) {
            this.leftColor = leftColor;
            this.rightColor = rightColor;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The centre of the full bounds, not of the visible progress, because the ClipDrawable
            // clips the canvas and keeps these bounds whole.
            float middle = bounds.exactCenterX();
            canvas.save();
            // The same full rounded rectangle is drawn twice, each time clipped to one half. The
            // outer corners stay rounded and the seam in the middle is straight.
            canvas.clipRect(bounds.left, bounds.top, middle, bounds.bottom);
            rect.set(bounds);
            setPaintColor(leftColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(middle, bounds.top, bounds.right, bounds.bottom);
            setPaintColor(rightColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }

        private void setPaintColor(int color) {
            paint.setColor(color);
            // setColor also sets the alpha, so the drawable's alpha must be applied after it. A
            // colour alpha of 128 at drawable alpha 128 gives 128 * 128 / 255 = 64.
            paint.setAlpha((color >>> 24) * alpha / 255);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter is on the shared paint, so it affects both halves.
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Rounded corners and colours with alpha leave pixels that are not opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
