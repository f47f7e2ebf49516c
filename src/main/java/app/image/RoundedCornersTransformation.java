/*
 * A Glide transformation that first center-crops the image to the requested size, then repaints
 * the crop onto a new ARGB_8888 bitmap through a clamped BitmapShader, so only a rounded rectangle
 * of it is drawn. The radius feeds the disk cache key, equals and hashCode, so Glide treats two
 * instances with the same radius as one transformation and keeps results for different radii
 * apart.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends CenterCrop {
    private int radius;
    public RoundedCornersTransformation(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return applyRoundCorners(pool, bitmap);
    }

    private Bitmap applyRoundCorners(BitmapPool pool, Bitmap bitmap) {
        // A null bitmap or a radius of zero or less skips rounding and returns the center-cropped
        // bitmap unchanged.
        if (bitmap != null && radius > 0) {
            // The corners outside the rounded rectangle stay transparent because a bitmap from the
            // pool's get and a newly created one both start with transparent pixels.
            Bitmap tmpBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (tmpBitmap == null) {
                tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(tmpBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return tmpBitmap;
        } else {
            return bitmap;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(Key.CHARSET));
    }

    public String getId() {
        return getClass().getName() + radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

}
