/*
 * Glide transcoder that turns a decoded bitmap into a BitmapPalette by extracting a colour
 * palette, and for full-size artwork it also makes a smaller cropped copy. The result is wrapped
 * in a BitmapPaletteResource that shares Glide's bitmap pool.
 */
package app.glide;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import config.ImageConfig;

public class PaletteResourceTransformation implements ResourceTranscoder<Bitmap, BitmapPalette> {

    private final BitmapPool bitmapPool;

    public PaletteResourceTransformation(Glide glide) {
        bitmapPool = glide.getBitmapPool();
    }

    @Override
    public Resource<BitmapPalette> transcode(Resource<Bitmap> toTransform, Options options) {
        final Bitmap bitmap = toTransform.get();
        Bitmap blurredBitmap = null;
        Palette palette;
        // Full-size artwork is scaled down first; the smaller copy feeds the palette
        if (bitmap.getWidth() == ImageConfig.artworkSize) {
            // A square blurSize crop drawn from the pool, stored as the blurredBitmap of the
            // result.
            blurredBitmap = TransformationUtils.centerCrop(bitmapPool, bitmap, ImageConfig.blurSize, ImageConfig.blurSize);
            palette = new Palette.Builder(blurredBitmap).generate();
        } else {
            // Any other width is analysed directly and leaves blurredBitmap null, so
            // hasBlurredBitmap returns false.
            palette = new Palette.Builder(bitmap).generate();
        }

        BitmapPalette bitmapPalette = new BitmapPalette(bitmap, blurredBitmap, palette);
        return new BitmapPaletteResource(bitmapPalette, bitmapPool);
    }
}
