/*
 * Holds a decoded image together with an optional smaller copy and a Palette taken from one of
 * them, and turns that palette into a single darkened accent colour. Instances are immutable:
 * PaletteResourceTransformation builds them and BitmapPaletteResource hands them to Glide. Every
 * field may be null, so callers check hasBitmap or hasBlurredBitmap before drawing.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

import util.Logger;

import java.util.List;

public class BitmapPalette {
    private final Bitmap bitmap;
    private final Palette palette;
    private final Bitmap blurredBitmap;

    /**
     * Shared instance with all three fields null: hasBitmap and hasBlurredBitmap return false, and
     * getDominantColor returns the grey fallback.
     */
    private static final BitmapPalette EMPTY = new BitmapPalette(null, null, null);


    public BitmapPalette(Bitmap bitmap, Bitmap blurredBitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
        this.blurredBitmap = blurredBitmap;
    }

    public static BitmapPalette getEmpty() {
        return EMPTY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public Palette getPalette() {
        return palette;
    }


    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }


    public int getDominantColor() {
        try {
            if (palette != null) {
                // Uses the vibrant swatch first; if there is none, falls back to the first
                // entry of getSwatches, when that list is not empty.
                Palette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch == null) {
                    List<Palette.Swatch> swatches = palette.getSwatches();
                    if (!swatches.isEmpty()) {
                        swatch = swatches.get(0);
                    }
                }
                if (swatch != null) {
                    // Each channel is scaled to 80 percent and truncated, so a swatch of red 100,
                    // green 50, blue 10 becomes 80, 40, 8.
                    return darkenColor(swatch.getRgb(), 0.8f);
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
        }
        // Opaque grey, returned when the palette is null, has no swatch at all, or reading it
        // threw.
        return 0xff757575;
    }

    /**
     * Color.rgb sets alpha to 255, so any transparency in the input colour is dropped.
     */
    private static int darkenColor(int color, float factor) {
        return Color.rgb((int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    /**
     * A bitmap that has been recycled counts as absent.
     */
    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean hasBlurredBitmap() {
        return blurredBitmap != null && !blurredBitmap.isRecycled();
    }


}
