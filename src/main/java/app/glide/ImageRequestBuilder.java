package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import l2.j_2;

import s2.n_2;

/**
 * Every override only calls the superclass and narrows the return type to ImageRequestBuilder, so
 * chained calls keep this type.
 */
public class ImageRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * The constructor is package-private, so instances are created through ImageRequestManager.as.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
            Class requestedClass,
            Context context) {
        super(glide, requestManager, requestedClass, context);
    }

    @Override
    public ImageRequestBuilder l0(b3.g_2 listener) {
        return (ImageRequestBuilder) super.l0(listener);
    }

    @Override
    public ImageRequestBuilder a(b3.a_2 requestOptions) {
        return (ImageRequestBuilder) super.a(requestOptions);
    }

    @Override
    public ImageRequestBuilder c() {
        return (ImageRequestBuilder) super.c();
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder f(Class cls) {
        return (ImageRequestBuilder) super.f(cls);
    }

    @Override
    public ImageRequestBuilder g(j_2 diskCacheStrategy) {
        return (ImageRequestBuilder) super.g(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder h() {
        return (ImageRequestBuilder) super.h();
    }

    @Override
    public ImageRequestBuilder i(n_2 strategy) {
        return (ImageRequestBuilder) super.i(strategy);
    }

    @Override
    public ImageRequestBuilder j(int resourceId) {
        return (ImageRequestBuilder) super.j(resourceId);
    }

    @Override
    public ImageRequestBuilder k(Drawable drawable) {
        return (ImageRequestBuilder) super.k(drawable);
    }

    @Override
    public ImageRequestBuilder l(j2.b_2 format) {
        return (ImageRequestBuilder) super.l(format);
    }

    @Override
    public ImageRequestBuilder y0(b3.g_2 listener) {
        return (ImageRequestBuilder) super.y0(listener);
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
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

    @Override
    public ImageRequestBuilder P() {
        return (ImageRequestBuilder) super.P();
    }

    @Override
    public ImageRequestBuilder Q() {
        return (ImageRequestBuilder) super.Q();
    }

    @Override
    public ImageRequestBuilder R() {
        return (ImageRequestBuilder) super.R();
    }

    @Override
    public ImageRequestBuilder S() {
        return (ImageRequestBuilder) super.S();
    }

    @Override
    public ImageRequestBuilder V(int width, int height) {
        return (ImageRequestBuilder) super.V(width, height);
    }

    @Override
    public ImageRequestBuilder W(int resourceId) {
        return (ImageRequestBuilder) super.W(resourceId);
    }

    @Override
    public ImageRequestBuilder X(Drawable drawable) {
        return (ImageRequestBuilder) super.X(drawable);
    }

    @Override
    public ImageRequestBuilder Y(Priority priority) {
        return (ImageRequestBuilder) super.Y(priority);
    }

    @Override
    public ImageRequestBuilder c0(j2.g_2 key, Object value) {
        return (ImageRequestBuilder) super.c0(key, value);
    }

    @Override
    public ImageRequestBuilder d0(j2.f_2 signature) {
        return (ImageRequestBuilder) super.d0(signature);
    }

    @Override
    public ImageRequestBuilder e0(float sizeMultiplier) {
        return (ImageRequestBuilder) super.e0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder f0(boolean skip) {
        return (ImageRequestBuilder) super.f0(skip);
    }

    @Override
    public ImageRequestBuilder H0(RequestBuilder requestBuilder) {
        return (ImageRequestBuilder) super.H0(requestBuilder);
    }

    @Override
    public ImageRequestBuilder g0(j2.l_2 transformation) {
        return (ImageRequestBuilder) super.g0(transformation);
    }

    @Override
    public ImageRequestBuilder k0(boolean isCacheable) {
        return (ImageRequestBuilder) super.k0(isCacheable);
    }
}
