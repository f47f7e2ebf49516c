package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import util.AppHolder;

/**
 * Library entry point and small activity helpers.
 */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    /**
     * Hands the application to AppHolder, which then follows its activities. The key is an opaque
     * value the app passes; nothing here reads it.
     */
    public static void init(Application application, int key) {
        AppHolder.getInstance().init(application);
    }

    /**
     * Opens the activity class; from a context that is not an activity it starts in a new task.
     */
    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Android rejects starting an activity from an application or service context without
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        // Null and already-finishing activities are ignored, so repeated calls do no harm.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
