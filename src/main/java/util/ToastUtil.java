package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread. Calls made off the main thread are posted to it, because
 * a toast can only be created on a thread with a looper.
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /** Shows the string resource as a short toast. */
    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /** Shows the string resource as a toast with the given Toast duration. */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), duration);
    }

    /** Shows the text as a short toast. */
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps a finishing activity from being held by the toast.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(appContext, text, duration).show());
        }
    }
}
