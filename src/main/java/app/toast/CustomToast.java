package app.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

/**
 * Toast with a code-built text view styled by a {@link ToastBuilder}. It may be called from any
 * thread; the toast is always made and shown on the main thread.
 */
public final class CustomToast {

    /**
     * Bound to the main looper, so posts from any thread run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CustomToast() {
    }

    public static void show(final ToastBuilder builder) {
        // Already on the main thread, it is shown at once with no post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(builder);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(builder);
                }
            });
        }
    }

    private static void showNow(ToastBuilder builder) {
        Context context = builder.context;
        // A missing style gives the defaults: dark background, no corner radius, no padding.
        ToastStyle style = builder.style != null ? builder.style : new ToastStyle();

        GradientDrawable background = new GradientDrawable();
        background.setColor(style.backgroundColor);
        background.setCornerRadius(style.cornerRadius);

        TextView text = new TextView(context);
        text.setText(builder.message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Dark text on a light background, white otherwise.
        text.setTextColor(ColorUtils.calculateLuminance(style.backgroundColor | 0xff000000) > 0.5
                ? 0xde000000 : Color.WHITE);
        text.setBackground(background);
        // Half the corner radius is added at the sides so the text clears the rounded ends.
        int side = style.padding + style.cornerRadius / 2;
        text.setPadding(side, style.padding, side, style.padding);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Without a position the system's default placement is used.
        if (builder.position != null) {
            toast.setGravity(builder.position.gravity, 0, builder.position.yOffset);
        }
        toast.show();
    }
}
