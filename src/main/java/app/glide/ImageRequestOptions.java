package app.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import j2.l_2;

import l2.j_2;

import s2.n_2;

/**
 * Every override just calls the superclass and narrows the return type, so chained option calls
 * keep the ImageRequestOptions type.
 */
public final class ImageRequestOptions extends b3.h_2 implements Cloneable {

    @Override
    public ImageRequestOptions S() {
        return (ImageRequestOptions) super.S();
    }

    @Override
    public ImageRequestOptions P() {
        return (ImageRequestOptions) super.P();
    }

    @Override
    public ImageRequestOptions Q() {
        return (ImageRequestOptions) super.Q();
    }

    @Override
    public ImageRequestOptions V(int width, int height) {
        return (ImageRequestOptions) super.V(width, height);
    }

    @Override
    public ImageRequestOptions W(int resourceId) {
        return (ImageRequestOptions) super.W(resourceId);
    }

    @Override
    public ImageRequestOptions X(Drawable drawable) {
        return (ImageRequestOptions) super.X(drawable);
    }

    @Override
    public ImageRequestOptions Y(Priority value) {
        return (ImageRequestOptions) super.Y(value);
    }

    @Override
    public ImageRequestOptions c0(j2.g_2 key, Object value) {
        return (ImageRequestOptions) super.c0(key, value);
    }

    @Override
    public ImageRequestOptions d0(j2.f_2 signature) {
        return (ImageRequestOptions) super.d0(signature);
    }

    @Override
    public ImageRequestOptions e0(float sizeMultiplier) {
        return (ImageRequestOptions) super.e0(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions f0(boolean skip) {
        return (ImageRequestOptions) super.f0(skip);
    }
    @Override
    public ImageRequestOptions g0(l_2 transformation) {
        return (ImageRequestOptions) super.g0(transformation);
    }

    @Override
    public ImageRequestOptions a(b3.a_2 other) {
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    public ImageRequestOptions R() {
        return (ImageRequestOptions) super.R();
    }

    @Override
    public ImageRequestOptions f(Class cls) {
        return (ImageRequestOptions) super.f(cls);
    }

    @Override
    public ImageRequestOptions g(j_2 diskCacheStrategy) {
        return (ImageRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public ImageRequestOptions k0(boolean isCacheable) {
        return (ImageRequestOptions) super.k0(isCacheable);
    }

    @Override
    public ImageRequestOptions i(n_2 strategy) {
        return (ImageRequestOptions) super.i(strategy);
    }

    @Override
    public ImageRequestOptions j(int resourceId) {
        return (ImageRequestOptions) super.j(resourceId);
    }

    @Override
    public ImageRequestOptions k(Drawable drawable) {
        return (ImageRequestOptions) super.k(drawable);
    }
}
