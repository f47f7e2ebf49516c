package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

import app.glide.ImageUtils;

/**
 * Loads video thumbnails and other pictures described by an ImageRequest through Glide, into a
 * view, into a target, or synchronously as a bitmap.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView view, ImageRequest request) {
        Context context = view.getContext();
        // Glide refuses a destroyed activity, so the load is skipped when ImageUtils reports one.
        if (ImageUtils.isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(request.getModel())
                .apply(createOptions(request));
        if (request.animate) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        builder.into(view);
    }

    /**
     * Loads the request as a bitmap into the target, for example a notification or media
     * session image.
     */
    public static void load(Context context, Target<Bitmap> target, ImageRequest request) {
        Glide.with(context).asBitmap().load(request.getModel()).apply(createOptions(request)).into(target);
    }

    /**
     * A small icon from a file path or URL.
     */
    public static void loadIcon(ImageView view, String path) {
        Context context = view.getContext();
        if (ImageUtils.isActivityDestroyed(context)) {
            return;
        }
        // Loads with no options: no placeholder, error image or size override.
        Glide.with(context).load(path).into(view);
    }

    /**
     * Decodes the picture file at once on the calling thread; null when there is no path or the
     * file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Loads the request and waits for the bitmap, so it must not be called on the main thread.
     * The listener, if any, hears the result first.
     */
    public static Bitmap loadBitmap(Context context, ImageRequest request, RequestListener<Bitmap> listener,
            boolean skipMemoryCache) throws ExecutionException, InterruptedException {
        // A missing size decodes at the source's full size, which can be large.
        int width = request.width > 0 ? request.width : Target.SIZE_ORIGINAL;
        int height = request.height > 0 ? request.height : Target.SIZE_ORIGINAL;
        // get() blocks until done and throws ExecutionException when the load fails;
        // skipMemoryCache true forces a fresh decode.
        return Glide.with(context).asBitmap().load(request.getModel())
                .apply(createOptions(request))
                .skipMemoryCache(skipMemoryCache)
                .listener(listener)
                .submit(width, height)
                .get();
    }

    private static RequestOptions createOptions(ImageRequest request) {
        RequestOptions options = new RequestOptions();
        // 0 is never a valid resource id, so it means no default image.
        if (request.defaultImage != 0) {
            // With the placeholder off, the default image still shows on failure.
            if (request.showPlaceholder) {
                options = options.placeholder(request.defaultImage);
            }
            options = options.error(request.defaultImage);
        }
        // Both sizes are needed; width 200 with height 0 gives no override here, though loadBitmap
        // still submits 200 by SIZE_ORIGINAL.
        if (request.width > 0 && request.height > 0) {
            options = options.override(request.width, request.height);
        }
        // Every config other than RGB_565 maps to ARGB_8888; null keeps Glide's default.
        if (request.config == Bitmap.Config.RGB_565) {
            options = options.format(DecodeFormat.PREFER_RGB_565);
        } else if (request.config != null) {
            options = options.format(DecodeFormat.PREFER_ARGB_8888);
        }
        if (request.transformation != null) {
            options = options.transform(request.transformation);
        }
        // dontAnimate also keeps animated images static.
        if (!request.animate) {
            options = options.dontAnimate();
        }
        return options;
    }
}
