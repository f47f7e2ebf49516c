package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource, vector drawables included on every API level, through
 * AppCompatResources. Returns null for resource id 0.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Id 0 is never a resource, so it means no drawable here instead of a lookup failure.
        if (resId == 0) {
            return null;
        }
        return AppCompatResources.getDrawable(context, resId);
    }
}
