/*
 * Holds one toast's settings in package-private fields that CustomToast reads; every setter
 * returns this, so calls chain.
 */
package app.toast;

import android.content.Context;

/**
 * Text, style and position of one custom toast, shown with {@link CustomToast#show}.
 */
public class ToastBuilder {

    final Context context;
    CharSequence message;
    ToastStyle style;
    ToastPosition position;

    public ToastBuilder(Context context) {
        // Keeps only the application context, so a toast shown later on the main thread holds no
        // Activity.
        this.context = context.getApplicationContext();
    }

    public ToastBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
