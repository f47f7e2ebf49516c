/*
 * Glide request manager that returns ImageRequestBuilder from every as and load method and keeps
 * its default options as ImageRequestOptions. Each builder it creates shares the manager's Glide
 * instance and context.
 */
package app.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Foreign options are copied into ImageRequestOptions before they are applied
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            // Options that are already of this type are passed through unchanged.
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }

    @Override
    public ImageRequestBuilder as(Class resourceType) {
        // Builds the subclass directly instead of calling the parent. The casts in asBitmap,
        // asDrawable, asGif, downloadOnly and the load overloads below depend on the parent
        // creating its builders through this method.
        return new ImageRequestBuilder(glide, this, resourceType, context);
    }

    @Override
    public ImageRequestBuilder asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder asGif() {
        return (ImageRequestBuilder) super.asGif();
    }

    @Override
    public ImageRequestBuilder downloadOnly() {
        return (ImageRequestBuilder) super.downloadOnly();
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
