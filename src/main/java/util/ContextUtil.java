package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Small Context helpers: resources, layout direction, receivers and starting activities.
 */
public final class ContextUtil {

    private ContextUtil() {
    }

    /** Returns the colour resource for the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Returns the dimension resource in whole pixels. */
    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /** True when the context's configuration lays out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Registers the receiver. From Android 13 the exported flag is passed on, as the platform
     * requires for receivers registered at run time; older releases have no such flag.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // Android 13 throws for a receiver registered at run time without one of these flags,
        // unless it only listens for system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Starts the activity, adding FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     * Nothing happens when no activity handles the intent.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // This changes the caller's intent. A context that is not an activity has no task to
            // start into, and the platform refuses such a start without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No handler installed for this intent.
        }
    }
}
