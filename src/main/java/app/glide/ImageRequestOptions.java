/*
 * Request options whose setters return ImageRequestOptions, so option chains keep this type
 * without casts. Each override only calls RequestOptions and casts the result back. The cast holds
 * because the parent returns this object or a clone of it, and a clone keeps the runtime class.
 * ImageRequestManager copies any other options it is given into a new instance of this class, so
 * its default options are of this type.
 */
package app.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @Override
    public ImageRequestOptions override(int width, int height) {
        // Width and height in pixels; the image loads at this size instead of the target's size.
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions placeholder(int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @Override
    public ImageRequestOptions priority(Priority value) {
        return (ImageRequestOptions) super.priority(value);
    }

    @Override
    public ImageRequestOptions set(Option key, Object value) {
        // Stores a typed option value; a later call with the same key replaces the earlier value.
        return (ImageRequestOptions) super.set(key, value);
    }

    @Override
    public ImageRequestOptions signature(Key signature) {
        // The signature becomes part of the cache keys, so changing it forces a fresh load instead
        // of reusing a cached result.
        return (ImageRequestOptions) super.signature(signature);
    }

    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        // For example, 0.5 loads at half the target width and height.
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }
    @Override
    public ImageRequestOptions transform(Transformation transformation) {
        // Takes the place of any transformation set earlier for the same resource types.
        return (ImageRequestOptions) super.transform(transformation);
    }

    @Override
    public ImageRequestOptions apply(BaseRequestOptions other) {
        // Copies the settings made on other onto this object; for an option set on both, the value
        // from other wins.
        return (ImageRequestOptions) super.apply(other);
    }

    @Override
    public ImageRequestOptions clone() {
        // Returns an independent copy, so later changes to it leave this object untouched.
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions autoClone() {
        // Locks these options so that each later change is made on a clone and this object stays
        // as it is.
        return (ImageRequestOptions) super.autoClone();
    }

    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions optionalCircleCrop() {
        // Optional variants skip resource types the transformation cannot handle instead of
        // failing.
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestOptions decode(Class cls) {
        return (ImageRequestOptions) super.decode(cls);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public ImageRequestOptions error(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }
}
