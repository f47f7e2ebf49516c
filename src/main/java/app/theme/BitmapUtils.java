/*
 * Picks a dark enough color from part of a bitmap and loads a screen-sized, optionally shrunk skin
 * image. findBackgroundColor fixes the sample region to the bottom quarter and passes it to
 * sampleBackgroundColor. That method tries Palette swatches first, then pixels on the last row,
 * and returns the caller's fallback when the bitmap is null, no candidate passes, or anything
 * throws. loadThumbnail takes its size from the screen, reduces it as the blur value grows, and
 * returns null if loading fails.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;

import app.image.ThumbnailTransform;

import image.ImageLoader;
import image.ImageRequest;

import androidx.palette.graphics.Palette;

import util.AppHolder;
import util.Logger;
import util.MusicFileChecker;
import util.ScreenUtil;

public abstract class BitmapUtils {

    public static int findBackgroundColor(Bitmap bitmap, int fallbackColor) {
        // The rect is given as fractions of the bitmap: full width, from 75% to 100% of the
        // height. On a 400x800 bitmap that is the pixel region (0, 600, 400, 800).
        return sampleBackgroundColor(bitmap, fallbackColor, new RectF(0.0f, 0.75f, 1.0f, 1.0f));
    }

    public static int sampleBackgroundColor(Bitmap bitmap, int fallbackColor, RectF sampleRect) {
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxY = height - 1;
                // The filter drops colors that isLightColor accepts before any swatch is built.
                // The results are still checked below, because a missing swatch returns
                // fallbackColor, which may itself be light.
                Palette.Builder builder = Palette.from(bitmap).addFilter((color, hsl) -> !MusicFileChecker.isLightColor(color));
                // Fractions become pixel bounds here and are truncated by the int casts passed to
                // setRegion.
                float left = sampleRect.left * width;
                float top = sampleRect.top * height;
                float right = width * sampleRect.right;
                float bottom = sampleRect.bottom * height;
                Palette palette = builder
                        .setRegion((int) left, (int) top, (int) right, (int) bottom)
                        .generate();
                int dominantColor = palette.getDominantColor(fallbackColor);
                if (!MusicFileChecker.isLightColor(dominantColor)) {
                    return dominantColor;
                }
                int vibrantColor = palette.getVibrantColor(fallbackColor);
                if (!MusicFileChecker.isLightColor(vibrantColor)) {
                    return vibrantColor;
                }
                // The pixel fallbacks all read the last row, maxY = height - 1, in this order:
                // centre, then left edge, then right edge. The last row is used because getPixel
                // rejects coordinates outside the bitmap.
                int pixelColor = bitmap.getPixel(width / 2, maxY);
                if (!MusicFileChecker.isLightColor(pixelColor)) {
                    return pixelColor;
                }
                int leftPixel = bitmap.getPixel(0, maxY);
                if (!MusicFileChecker.isLightColor(leftPixel)) {
                    return leftPixel;
                }
                int rightPixel = bitmap.getPixel(width - 1, maxY);
                return !MusicFileChecker.isLightColor(rightPixel) ? rightPixel : fallbackColor;
            } catch (Exception e) {
                // An out-of-range sampleRect or a bitmap error ends up here, and the method then
                // returns fallbackColor.
                Logger.error("BitmapUtils", e);
            }
        }
        return fallbackColor;
    }

    /**
     * Paths starting with "skin" are read from assets, and all others as files. ThumbnailTransform
     * gets the same blur value used to size the request.
     */
    public static Bitmap loadThumbnail(String path, int blurRadiusZeroTo50) {
        try {
            Application application = AppHolder.getInstance().getApplication();
            int width = ScreenUtil.getScreenWidth(application);
            int height = ScreenUtil.getScreenHeight(application);
            if (blurRadiusZeroTo50 > 0) {
                // Shrink the decode size (in steps of 40 px) as the value grows, keeping the aspect ratio
                float screenWidth = width;
                // The int cast applies before the integer division, so the width is rounded down
                // to a multiple of 40 and never goes below 80. For example, screen 1080x1920 with
                // value 25 gives 1080 - 540 = 540, then 520; height is 520 / 1080 * 1920, which
                // truncates to 924. Value 50 gives max(80, 0) = 80.
                width = (int) Math.max(80.0f, screenWidth - ((width * blurRadiusZeroTo50) / 50.0f)) / 40 * 40;
                height = (int) (width / screenWidth * height);
            }
            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = width;
            request.height = height;
            if (path.startsWith("skin")) {
                request.scheme = "assets";
                request.path = path;
            } else {
                request.scheme = "file";
                request.path = path;
            }
            request.transformation = new ThumbnailTransform(blurRadiusZeroTo50);
            return ImageLoader.loadBitmap(application, request, null, true);
        } catch (Exception e) {
            Logger.error("BitmapUtils", e);
            return null;
        }
    }
}
