/*
 * Glide request builder whose chaining methods return ImageRequestBuilder instead of the plain
 * Glide type, so calls chain without casts at each step. Each override only forwards to
 * RequestBuilder and casts the result back. The cast holds because the parent returns this builder
 * or a clone of it, and a clone keeps the runtime class. ImageRequestManager.as creates the
 * instances, and the resource class chosen there decides what into and the listeners receive, for
 * example BitmapPalette in ImageUtils.
 */
package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so builders come from ImageRequestManager rather than from callers
     * directly.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
            Class requestedClass,
            Context context) {
        super(glide, requestManager, requestedClass, context);
    }

    @Override
    public ImageRequestBuilder addListener(RequestListener listener) {
        // Keeps the listeners already added and appends this one, unlike listener.
        return (ImageRequestBuilder) super.addListener(listener);
    }

    @Override
    public ImageRequestBuilder apply(BaseRequestOptions requestOptions) {
        // Settings in requestOptions are laid over the builder's own; for an option set in both,
        // the given value wins.
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    public ImageRequestBuilder clone() {
        // Gives an independent builder, so a shared base request can be varied without changing
        // it.
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder decode(Class cls) {
        return (ImageRequestBuilder) super.decode(cls);
    }

    @Override
    public ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder dontAnimate() {
        return (ImageRequestBuilder) super.dontAnimate();
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder error(int resourceId) {
        return (ImageRequestBuilder) super.error(resourceId);
    }

    @Override
    public ImageRequestBuilder error(Drawable drawable) {
        return (ImageRequestBuilder) super.error(drawable);
    }

    @Override
    public ImageRequestBuilder format(DecodeFormat format) {
        return (ImageRequestBuilder) super.format(format);
    }

    @Override
    public ImageRequestBuilder listener(RequestListener listener) {
        // Replaces every listener set before, unlike addListener.
        return (ImageRequestBuilder) super.listener(listener);
    }

    @Override
    public ImageRequestBuilder load(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    @Override
    public ImageRequestBuilder load(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder load(Object model) {
        // Catch-all model overload; ImageUtils passes a cache-key string through the String
        // overload instead.
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

    @Override
    public ImageRequestBuilder optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    /**
     * Optional variants leave unsupported resource types untransformed instead of failing the
     * request.
     */
    @Override
    public ImageRequestBuilder optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestBuilder optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder override(int width, int height) {
        // Fixed size in pixels, used in place of the target's measured size.
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder placeholder(int resourceId) {
        return (ImageRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public ImageRequestBuilder placeholder(Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder set(Option key, Object value) {
        return (ImageRequestBuilder) super.set(key, value);
    }

    @Override
    public ImageRequestBuilder signature(Key signature) {
        return (ImageRequestBuilder) super.signature(signature);
    }

    /**
     * Scales the target size; for example, 0.5 loads at half the target width and height.
     */
    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequestBuilder thumbnail(RequestBuilder requestBuilder) {
        // The given builder loads alongside this one, and its result shows until the main request
        // finishes.
        return (ImageRequestBuilder) super.thumbnail(requestBuilder);
    }

    @Override
    public ImageRequestBuilder transform(Transformation transformation) {
        // Takes the place of a transformation set earlier, such as the one centerCrop adds.
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequestBuilder) super.useUnlimitedSourceGeneratorsPool(flag);
    }
}
