package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's display language. The Callback set at startup says whether the user chose a language
 * of their own and which one; without a callback, or without a choice, screens follow the system
 * language. wrapContext gives a screen's base context the chosen locale, updateConfiguration keeps
 * it across configuration changes, and the activity hooks keep open screens in step: a screen
 * that resumes with another language than it was created with is recreated.
 */
public final class LocaleManager {

    /**
     * Where the app's language comes from.
     */
    public interface Callback {
        /** The locale of the language the user chose. */
        Locale getLocale();

        /** True when the user chose a language; false follows the system. */
        boolean isCustomLanguage();
    }

    /**
     * volatile so a callback set on one thread is seen by screens created on another.
     */
    private static volatile Callback callback;

    /** The locale each open screen was created with; screens leave it when destroyed. */
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    private LocaleManager() {
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /**
     * The language the system is set to, whatever the app's choice.
     */
    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From N on the system keeps a list of languages; the first is the one shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * The locale screens show: the chosen one, or null when they follow the system.
     */
    private static Locale getCustomLocale() {
        // Read once, so a concurrent setCallback cannot change the callback between the two calls.
        Callback current = callback;
        if (current == null || !current.isCustomLanguage()) {
            return null;
        }
        // A null locale here makes callers follow the system.
        return current.getLocale();
    }

    /**
     * The locale the app shows now: the chosen one, else the system's.
     */
    private static Locale getAppLocale() {
        Locale locale = getCustomLocale();
        return locale != null ? locale : getSystemLocale();
    }

    /**
     * base with the chosen locale, for attachBaseContext; base itself when the app follows the
     * system.
     */
    public static Context wrapContext(Context base) {
        Locale locale = getCustomLocale();
        if (locale == null || base == null) {
            return base;
        }
        // A copy, so base's own configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A new context; base keeps the system language.
        return base.createConfigurationContext(configuration);
    }

    /**
     * A configuration the system hands a screen on a change (rotation, night mode...) carries
     * the system language; this returns it with the chosen locale instead, and sets the screen's
     * resources to it, so the screen keeps the app's language. Unchanged when the app follows the
     * system.
     */
    @SuppressWarnings("deprecation")
    public static Configuration updateConfiguration(Context context, Configuration configuration) {
        Locale locale = getCustomLocale();
        if (locale == null) {
            return configuration;
        }
        // A copy, so the configuration the system handed in stays as it was.
        Configuration updated = new Configuration(configuration);
        updated.setLocale(locale);
        Resources resources = context.getResources();
        // Strings loaded after this come from the chosen locale, even before the screen is
        // recreated.
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
        return updated;
    }

    /**
     * Notes the language the screen is created with.
     */
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // WeakHashMap is not thread-safe, so every access is inside this lock.
        synchronized (activityLocales) {
            // Records the system locale too when the app follows it, so a system language change
            // while the screen was away also recreates it.
            activityLocales.put(activity, getAppLocale());
        }
    }

    /**
     * Recreates the screen when the app's language changed since it was created.
     */
    public static void onActivityResume(Activity activity) {
        Locale now = getAppLocale();
        Locale created;
        synchronized (activityLocales) {
            created = activityLocales.get(activity);
        }
        // A screen never noted by onActivityCreate is never recreated; a recreated screen that
        // notes its creation records the new locale and is not recreated again.
        if (created != null && !created.equals(now)) {
            activity.recreate();
        }
    }

    public static void onActivityDestroy(Activity activity) {
        synchronized (activityLocales) {
            // The weak keys would drop the screen after collection anyway; removal makes it
            // immediate.
            activityLocales.remove(activity);
        }
    }
}
