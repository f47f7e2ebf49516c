/*
 * Draws a bitmap scaled into the drawable's bounds, optionally covered by a flat overlay color.
 * The scaling matrix is computed in onBoundsChange and only reused by draw, so until the bounds
 * change the bitmap is drawn with the identity matrix.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScaledBitmapDrawable extends Drawable {

    private Bitmap bitmap;
    private Matrix matrix;
    private Paint paint;
    private ImageView.ScaleType scaleType;
    private int overlayColor;

    /**
     * The scale type is fixed to CENTER_CROP here, and nothing in this class changes it.
     */
    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix = new Matrix();
        scaleType = ImageView.ScaleType.CENTER_CROP;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ScaledBitmapDrawable(Bitmap bitmap, int overlayColor) {
        this(bitmap);
        // An overlay of 0, which the single-argument constructor leaves in place, means no overlay
        // is drawn.
        this.overlayColor = overlayColor;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipping to the bounds keeps both the cropped bitmap and the full-clip drawColor overlay
        // inside this drawable; restore then undoes the clip.
        canvas.clipRect(getBounds());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        if (overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the bitmap paint; the overlay from drawColor is
        // drawn without this paint.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // Fits the bitmap into the bounds according to the scale type.
    @Override
    protected void onBoundsChange(Rect bounds) {
        matrix.reset();
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float scale = 0;
            float dx = 0;
            float dy = 0;
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // Compares aspect ratios by cross-multiplying, without division. Bounds that are
                // taller than the bitmap scale by height and center horizontally. Example:
                // 1080×1920 bounds and a 500×500 bitmap give 1920×500 > 1080×500, so scale is 3.84
                // and dx = (1080 − 1920) × 0.5 = −420.
                if (bounds.height() * bitmapWidth > bounds.width() * bitmapHeight) {
                    scale = ((float) bounds.height()) / bitmapHeight;
                    dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = ((float) bounds.width()) / bitmapWidth;
                    dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                // Adding 0.5 and then casting truncates toward zero, so −420 becomes (int) −419.5
                // = −419, while positive offsets round to the nearest pixel.
                matrix.postTranslate(bounds.left + (int) (dx + 0.5f), bounds.top + (int) (dy + 0.5f));
            } else if (scaleType == ImageView.ScaleType.CENTER) {
                dx = (int) ((bounds.width() - bitmapWidth) * 0.5f + 0.5f);
                dy = (int) ((bounds.height() - bitmapHeight) * 0.5f + 0.5f);
                matrix.setTranslate(dx, dy);
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // A bitmap that already fits is never enlarged. Example: 200×100 into 100×100
                // gives scale min(0.5, 1.0) = 0.5, dx = 0 and dy = (int)(25 + 0.5) = 25.
                if (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) bounds.width() / (float) bitmapWidth,
                            (float) bounds.height() / (float) bitmapHeight);
                }
                dx = (int) ((bounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
                dy = (int) ((bounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);
            }
        }
    }
}
