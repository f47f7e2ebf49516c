/*
 * Builds an image-based theme from a picture path. The picture is loaded twice through
 * BitmapUtils.loadThumbnail: once with the configured sample size into bitmap, and once with 120
 * into blurredBitmap. The second copy also supplies contrastColor, which drives the light/dark
 * decision and the dialog and solid colors. The background getters return a solid dark fallback
 * until shouldRefresh or setBitmap has filled the bitmaps, so callers are expected to run
 * shouldRefresh first. copyWithType carries the path, sample size and mask into copies and can
 * share the loaded bitmaps.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ezmusicplayer.demo.R;

import app.image.CoverLoader;

import util.AppHolder;
import util.DensityUtil;
import util.DrawableUtils;
import util.MusicFileChecker;
import util.ObjectUtils;

public class ImageSkin extends ColorTheme {

    /**
     * Values reported by getType, chosen from the prefix of path.
     */
    public static int TYPE_SKIN = 2;
    public static int TYPE_DEFAULT = 3;
    public static int TYPE_URL = 4;

    protected String path;
    protected int sampleSize = 0;
    /**
     * Drawn over both bitmap backgrounds and the gradient background. The default equals what
     * getOverlayColor returns, but setMaskColor can change this field while getOverlayColor stays
     * fixed.
     */
    protected int maskColor = 0x33000000;
    protected Bitmap bitmap;
    protected Bitmap blurredBitmap;

    @Override
    public int getContrastColor() {
        // Light colors pass through unchanged. Other colors get black at alpha 0x21 composited
        // over them, which darkens them a little more: an opaque channel of 96 becomes about 96 ×
        // 222/255 ≈ 84.
        if (MusicFileChecker.isLightColor(contrastColor)) {
            return contrastColor;
        } else {
            return androidx.core.graphics.ColorUtils.compositeColors(Color.argb(0x21, 0, 0, 0), contrastColor);
        }
    }

    @Override
    public int getOverlayColor() {
        return 0x33000000;
    }

    // Loads the full and the blurred bitmap when missing; true once both are available.
    @Override
    public boolean shouldRefresh(Context context) {
        if (bitmap == null) {
            // Loading only when null keeps a bitmap supplied by setBitmap or shared through
            // copyWithType.
            bitmap = BitmapUtils.loadThumbnail(path, sampleSize);
        }
        if (blurredBitmap == null) {
            blurredBitmap = BitmapUtils.loadThumbnail(path, 120);
            // contrastColor is recomputed only when this second bitmap is loaded here; reloadBlur
            // replaces the bitmap without updating it.
            contrastColor = BitmapUtils.findBackgroundColor(blurredBitmap, Color.WHITE);
        }
        return bitmap != null && blurredBitmap != null;
    }

    @Override
    public Drawable createBackground() {

        // Until a bitmap is loaded this returns a flat dark color, so calling it before
        // shouldRefresh yields no image.
        if (bitmap != null) {
            return new ScaledBitmapDrawable(bitmap, maskColor);
        }
        return new ColorDrawable(0xff262626);
    }

    @Override
    public ColorTheme copyWithType(int type, boolean copyBitmap) {
        // The parent builds the copy, and these fields are filled in only when that copy is an
        // ImageSkin. Bitmaps are shared by reference when copyBitmap is set. Otherwise they are
        // not assigned here, so the copy's shouldRefresh loads them again from the same path.
        ColorTheme theme = super.copyWithType(type, copyBitmap);
        if (theme instanceof ImageSkin) {
            ImageSkin imageSkin = (ImageSkin) theme;
            imageSkin.path = path;
            imageSkin.sampleSize = sampleSize;
            imageSkin.maskColor = maskColor;
            if (copyBitmap) {
                imageSkin.bitmap = bitmap;
                imageSkin.blurredBitmap = blurredBitmap;
            }
        }
        return theme;
    }

    @Override
    public Drawable getPanelBackground() {
        if (blurredBitmap != null) {
            return new ScaledBitmapDrawable(blurredBitmap, maskColor);
        }
        return new ColorDrawable(0xff262626);
    }

    @Override
    public Drawable getHeaderBackground() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable getDialogBackground() {
        // Uses the raw contrastColor rather than the darkened value from getContrastColor, with
        // 12dp corners converted to pixels.
        return DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(AppHolder.getInstance().getContext(), 12), contrastColor);
    }

    @Override
    public void setGradientBackground(ImageView view, int radius) {

        // Loads lazily like shouldRefresh, but leaves blurredBitmap and contrastColor untouched.
        if (bitmap == null) {
            bitmap = BitmapUtils.loadThumbnail(path, sampleSize);
        }
        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(
                AppHolder.getInstance().getContext().getResources(), bitmap);
        imageDrawable.setCornerRadius(radius);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(new int[]{maskColor, maskColor});
        gradientDrawable.setCornerRadius(radius);
        // Both layers share the radius so the mask's corners match the rounded image. The
        // gradient's start and end colors are equal, so it acts as a flat maskColor tint over the
        // image.
        view.setBackground(new LayerDrawable(new Drawable[]{imageDrawable, gradientDrawable}));

    }

    @Override
    public void applyBackground(ImageView view) {
        CoverLoader.loadImage(view, path, R.drawable.default_pic_v);
    }

    @Override
    public boolean isLightTheme() {
        // Decided from contrastColor, which shouldRefresh sets from the loaded image.
        return MusicFileChecker.isLightColor(contrastColor);
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageSkin)) {
            return false;
        }
        ImageSkin o = (ImageSkin) other;
        // A night skin is never equal to an image skin, even with the same path; only the other
        // side is checked, so equality may not be symmetric.
        if (o.isNightMode()) {
            return false;
        }
        // Only the path decides equality; sample size and mask color are ignored.
        return ObjectUtils.equals(path, o.path);
    }

    @Override
    public Drawable createSolidDrawable() {
        return new ColorDrawable(getContrastColor());
    }

    public void reloadBlur() {
        // Replaces the second bitmap unconditionally, using the same size argument as
        // shouldRefresh.
        blurredBitmap = BitmapUtils.loadThumbnail(path, 120);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getType() {
        if (path != null) {
            if (path.startsWith("skin")) {
                return TYPE_SKIN;
            } else if (path.startsWith("http")) {
                return TYPE_URL;
            }
        }
        return TYPE_DEFAULT;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
