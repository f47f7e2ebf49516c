package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import config.ImageConfig;

import l2.v_2;

import s2.h0_2;

public class PaletteResourceTransformation implements x2.e_2 {

    private final m2.d_2 bitmapPool;

    public PaletteResourceTransformation(Glide glide) {
        bitmapPool = glide.f();
    }

    @Override
    public v_2 a(v_2 toTransform, j2.h_2 options) {
        final Bitmap bitmap = (Bitmap) toTransform.get();
        Bitmap blurredBitmap = null;
        o0.b_2 palette;
        // Full-size artwork is scaled down first; the smaller copy feeds the palette
        if (bitmap.getWidth() == ImageConfig.artworkSize) {
            // The blurred copy exists only for full-size artwork; for any other size it stays
            // null.
            blurredBitmap = h0_2.b(bitmapPool, bitmap, ImageConfig.blurSize, ImageConfig.blurSize);
            palette = new o0.b_2.b_3(blurredBitmap).b();
        } else {
            palette = new o0.b_2.b_3(bitmap).b();
        }

        BitmapPalette bitmapPalette = new BitmapPalette(bitmap, blurredBitmap, palette);
        return new BitmapPaletteResource(bitmapPalette, bitmapPool);
    }
}
