/*
 * Wraps a skin drawable, passing bounds, alpha and color filter on to it, and paints a solid mask
 * color over it, clipped to this drawable's bounds; with a null skin only the mask is drawn.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a skin background drawable with a mask color filled over it, e.g. to darken the skin
 * behind a dialog.
 */
public class SkinDrawable extends Drawable {

    private final Drawable skin;
    /**
     * Zero, the starting value, means no mask; a value such as 0x80000000 lays half-transparent
     * black over the skin.
     */
    private int maskColor;

    public SkinDrawable(Drawable skin) {
        this.skin = skin;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        // Redraws so the new mask shows at once.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (skin != null) {
            skin.draw(canvas);
        }
        if (maskColor != 0) {
            // Save and restore keep the clip from leaking into what the canvas draws next.
            canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(maskColor);
            canvas.restore();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (skin != null) {
            // The skin is drawn straight onto the canvas, so it must share these bounds to fill
            // the same area.
            skin.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (skin != null) {
            skin.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (skin != null) {
            skin.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return skin != null ? skin.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so without a skin the drawable takes its view's size.
        return skin != null ? skin.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return skin != null ? skin.getIntrinsicHeight() : -1;
    }
}
