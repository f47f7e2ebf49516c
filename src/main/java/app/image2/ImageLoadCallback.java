/*
 * Reports an image load as either a bitmap with its size and two URIs, or an exception.
 */
package app.image2;

import android.graphics.Bitmap;
import android.net.Uri;

import app.image3.ImageSize;

public interface ImageLoadCallback {

    void onLoaded(Bitmap bitmap, ImageSize imageSize, Uri uri, Uri localUri);

    void onFailure(Exception exception);

}
