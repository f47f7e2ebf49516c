/*
 * Returns Glide's manager for a context, cast to ImageRequestManager; any other manager type
 * throws ClassCastException.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class GlideRequests {

    public static ImageRequestManager with(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

}
