package app.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import y2.q_2;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, y2.l_2 lifecycle,
            q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Foreign options are copied into ImageRequestOptions before they are applied
    @Override
    protected void z(b3.h_2 options) {
        // Options that are already ImageRequestOptions are applied as they are; any other kind is
        // first merged into a new instance.
        if (options instanceof ImageRequestOptions) {
            super.z(options);
        } else {
            super.z(new ImageRequestOptions().a(options));
        }
    }

    @Override
    public ImageRequestBuilder as(Class resourceType) {
        return new ImageRequestBuilder(glide, this, resourceType, context);
    }

    @Override
    public ImageRequestBuilder f() {
        return (ImageRequestBuilder) super.f();
    }

    @Override
    public ImageRequestBuilder k() {
        return (ImageRequestBuilder) super.k();
    }

    @Override
    public ImageRequestBuilder l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public ImageRequestBuilder o() {
        return (ImageRequestBuilder) super.o();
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
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }
}
