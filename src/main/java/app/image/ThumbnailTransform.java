package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import util.AppHolder;

/**
 * Crops a skin picture to the requested size and, for a blur level above 0, blurs it. The level
 * is the one a skin keeps (0 to 50, and more for its panel copy); every two steps add one pixel
 * of blur radius, up to the blur's limit of 25.
 */
public class ThumbnailTransform extends BitmapTransformation {
    private static final String ID = "app.image.ThumbnailTransform";
    private static final int MAX_RADIUS = 25;

    private final int blur;

    public ThumbnailTransform(int blur) {
        this.blur = blur;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Returns toTransform itself when it already has the requested size.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        if (blur <= 0) {
            return bitmap;
        }
        // The blur writes into the bitmap it gets, so the decoded bitmap itself is never passed.
        if (bitmap == toTransform || !bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            // A pooled ARGB_8888 copy is mutable and may be written to.
            Bitmap copy = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
            if (bitmap != toTransform) {
                // The crop result came from the pool and is no longer needed, so it goes back.
                // toTransform stays with Glide.
                pool.put(bitmap);
            }
            bitmap = copy;
        }
        // E.g. blur 20 gives radius 10, blur 1 gives 1, and blur 60 is capped at 25.
        int radius = Math.max(1, Math.min(MAX_RADIUS, blur / 2));
        return RenderScriptBlur.blur(AppHolder.getInstance().getContext(), bitmap, radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The blur level is part of the disk cache key, so each level caches its own result.
        messageDigest.update(ByteBuffer.allocate(4).putInt(blur).array());
    }

    @Override
    public boolean equals(Object o) {
        // Transforms with equal levels are equal, so their memory cache entries can be shared.
        return o instanceof ThumbnailTransform && ((ThumbnailTransform) o).blur == blur;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + blur;
    }
}
