package app.glide;

import android.graphics.Bitmap;
import android.graphics.Color;

import util.Logger;

import java.util.List;

/**
 * EMPTY holds null for every field, so callers must check hasBitmap or hasBlurredBitmap before
 * using the bitmaps.
 */
public class BitmapPalette {
    private final Bitmap bitmap;
    private final o0.b_2 palette;
    private final Bitmap blurredBitmap;

    private static final BitmapPalette EMPTY = new BitmapPalette(null, null, null);


    public BitmapPalette(Bitmap bitmap, Bitmap blurredBitmap, o0.b_2 palette) {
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


    public o0.b_2 getPalette() {
        return palette;
    }


    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }


    public int getDominantColor() {
        try {
            if (palette != null) {
                // Uses swatch m first; if it is null, falls back to the first entry of l, when
                // that list is not empty.
                o0.b_2.d_2 swatch = palette.m();
                if (swatch == null) {
                    List<o0.b_2.d_2> swatches = palette.l();
                    if (!swatches.isEmpty()) {
                        swatch = swatches.get(0);
                    }
                }
                if (swatch != null) {
                    // Each channel is multiplied by 0.8 and truncated; for example, a red value of
                    // 200 becomes 160. Alpha is reset to opaque.
                    return darkenColor(swatch.e(), 0.8f);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // This fixed opaque grey is returned when there is no palette, no swatch, or an exception
        // occurs.
        return 0xff757575;
    }

    private static int darkenColor(int color, float factor) {
        return Color.rgb((int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean hasBlurredBitmap() {
        return blurredBitmap != null && !blurredBitmap.isRecycled();
    }


}
