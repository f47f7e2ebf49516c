/*
 * Glide transformation that first centre-crops an image to the requested size and then draws it as
 * a circle on a transparent bitmap. A fixed cache key, together with equals and hashCode, makes
 * every instance interchangeable for Glide's caches.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class CircleCropTransformation extends CenterCrop {

    public static final CircleCropTransformation INSTANCE = new CircleCropTransformation();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Feeds the fixed key into the digest, so disk-cached results stay apart from those of a
        // plain CenterCrop.
        messageDigest.update(getCacheKey().getBytes(Key.CHARSET));
    }

    public String getCacheKey() {
        return "CircleTransformation.com.prisario.music.model.image";
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, which matches the constant hash taken from the fixed key.
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        if (bitmap == null) {
            return null;
        } else {
            // A new ARGB_8888 bitmap starts fully transparent, so everything outside the circle
            // stays clear.
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Centre and radius are integer halves of the cropped size. For example, a 200 by 200
            // crop gives a circle centred at 100, 100 with radius 100.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
            return bitmap2;
        }

    }
}
