package image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.prisario.mediaplayer.entity.MediaItem;

/**
 * What ImageLoader loads: a source (scheme "file" for a file path, whose video frame or picture
 * is shown, or "assets" for a path in the app's assets), an optional decode size, bitmap config
 * and transformation, the default drawable, whether that drawable shows while loading, and
 * whether the image fades in.
 */
public class ImageRequest {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public String scheme = "file";
    public String path;
    /** Decode size in pixels; 0 leaves the size to the target. */
    public int width;
    public int height;
    /** Null keeps Glide's default. */
    public Bitmap.Config config;
    public Transformation<Bitmap> transformation;

    /**
     * Package-private, set only through placeholder(); 0 means no default drawable.
     */
    int defaultImage;
    boolean showPlaceholder = true;
    boolean animate = true;

    public ImageRequest() {
    }

    /**
     * The item's file: a frame of a video, or the picture in the file.
     */
    public ImageRequest(MediaItem item) {
        path = item.getPath();
    }

    /**
     * The drawable shown while loading (unless turned off with setPlaceholder) and when the load
     * fails.
     */
    public ImageRequest placeholder(int resId) {
        defaultImage = resId;
        return this;
    }

    public ImageRequest setPlaceholder(boolean show) {
        showPlaceholder = show;
        return this;
    }

    public ImageRequest setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    /**
     * The Glide model for the source.
     */
    Object getModel() {
        // Any other scheme, "file" included, passes the path unchanged; a null path stays null.
        if ("assets".equals(scheme) && path != null) {
            return ASSET_PREFIX + path;
        }
        return path;
    }
}
