package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the Application. It follows every activity through
 * ActivityLifecycleCallbacks, keeps the alive activities in the order they were last resumed, and
 * tells the registered listeners about each change.
 */
public final class AppHolder {
    private static final String TAG = "AppHolder";

    /** Change types carried by {@link StateEvent#getState()} and {@link Event#getType()}. */
    public static final int ACTIVITY_CREATED = 1;
    public static final int ACTIVITY_STARTED = 2;
    public static final int ACTIVITY_RESUMED = 3;
    public static final int ACTIVITY_PAUSED = 4;
    public static final int ACTIVITY_STOPPED = 5;
    public static final int ACTIVITY_DESTROYED = 6;
    /** Change types for a service of this process, reported by the service itself. */
    public static final int SERVICE_CREATED = 7;
    public static final int SERVICE_DESTROYED = 8;

    /**
     * Created eagerly, so getInstance() needs no locking.
     */
    private static final AppHolder INSTANCE = new AppHolder();

    /**
     * Volatile because getApplication() reads it from any thread without the lock.
     */
    private volatile Application application;
    /**
     * Read and written only under this object's lock, in init(Application, Initializer).
     */
    private Application initializedApplication;
    private volatile boolean debug;
    /**
     * Set only through setInitialized() and clearAll(); neither init method touches it.
     */
    private volatile boolean initialized;
    /**
     * Alive activities; the last one is the one resumed most recently. Changed on the main thread,
     * where the lifecycle callbacks run, and read under its own lock.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Changed only in the start and stop callbacks on the main thread; it never goes below 0.
     */
    private int startedCount;

    /**
     * Copy-on-write lists: a listener may register during a dispatch without breaking the loop.
     * The loop then runs over the list as it was.
     */
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<CountListener> countListeners = new CopyOnWriteArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Removed first so the list never holds the same activity twice.
                activities.remove(activity);
                activities.add(activity);
            }
            dispatch(ACTIVITY_CREATED, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            dispatch(ACTIVITY_STARTED, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Moved to the end so getTopActivity() returns it.
            synchronized (activities) {
                // Only moves activities already listed. An activity created before the callbacks
                // were registered is never added.
                if (activities.remove(activity)) {
                    activities.add(activity);
                }
            }
            dispatch(ACTIVITY_RESUMED, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(ACTIVITY_PAUSED, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop for an activity started before registration would otherwise drive the count
            // below 0.
            if (startedCount > 0) {
                startedCount--;
            }
            dispatch(ACTIVITY_STOPPED, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
            dispatch(ACTIVITY_DESTROYED, activity);
        }
    };

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and starts following its activities. Later calls with the same
     * application do nothing.
     */
    public synchronized void init(Application app) {
        // Calling again with the same application does nothing. A different application replaces
        // the current one.
        if (app == null || app == application) {
            return;
        }
        // The old callbacks come off first, so no change is reported twice.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Keeps the application and runs the one-time setup for it. Later calls for the same
     * application (the Application class first, then the first screen) do nothing.
     */
    public void init(Application app, Initializer initializer) {
        // The lock covers only the check and set. The initializer runs outside it, so a second
        // caller with the same application returns at once, even while the first caller's setup is
        // still running.
        synchronized (this) {
            if (app == null || app == initializedApplication) {
                return;
            }
            initializedApplication = app;
        }
        // Callbacks are registered before the initializer runs, so activities it starts are
        // followed.
        init(app);
        initializer.init(app);
    }

    public Application getApplication() {
        // If currentApplication() returns null, init() returns early and this still returns null.
        if (application == null) {
            // Code that runs before init (a widget or a service starting the process) still gets
            // the application of this process.
            init(currentApplication());
        }
        return application;
    }

    public Context getContext() {
        return getApplication();
    }

    /**
     * The alive activity resumed most recently that is not finishing, or null.
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            // The newest activity is last, so the walk runs backwards. Finishing activities are
            // skipped because they are on their way out.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * With debug on, every change is written to the log.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void register(StateListener listener) {
        // Null and an already registered listener are ignored.
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(CountListener listener) {
        if (listener != null && !countListeners.contains(listener)) {
            countListeners.add(listener);
        }
    }

    /**
     * Finishes every alive activity, the top one first. The count listeners hear about each one
     * as it is destroyed.
     */
    public void exitActivities() {
        List<Activity> copy;
        synchronized (activities) {
            // Works on a copy taken under the lock, so finish() is never called while holding it.
            copy = new ArrayList<>(activities);
        }
        // Walks backwards so the top activity is finished first.
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity and clears the initialized flag, so the next start runs the
     * one-time setup again.
     */
    public void clearAll() {
        exitActivities();
        initialized = false;
    }

    /**
     * Tells the state and event listeners that a service of this process was created or
     * destroyed (SERVICE_CREATED or SERVICE_DESTROYED); the service calls it from onCreate and
     * onDestroy. The event carries no activity.
     */
    public void onServiceChanged(int type) {
        int activityCount;
        synchronized (activities) {
            activityCount = activities.size();
        }
        if (debug) {
            Log.d(TAG, "type=" + type + " alive=" + activityCount + " started=" + startedCount);
        }
        // Built per call, so each listener sees the counts as they were when the change was
        // reported.
        StateEvent stateEvent = new StateEvent(type, startedCount, activityCount);
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(stateEvent);
        }
        Event event = new Event(type, startedCount, null);
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    private void dispatch(int type, Activity activity) {
        int activityCount;
        synchronized (activities) {
            // Called after the list change in the callbacks, so the alive count already includes
            // or excludes the activity concerned.
            activityCount = activities.size();
        }
        if (debug) {
            Log.d(TAG, "type=" + type + " activity=" + activity.getClass().getSimpleName()
                    + " alive=" + activityCount + " started=" + startedCount);
        }
        // Its service count is not read here; getDuration() counts on first use.
        StateEvent stateEvent = new StateEvent(type, startedCount, activityCount);
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(stateEvent);
        }
        Event event = new Event(type, startedCount, activity);
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
        // The service count is queried only on create and destroy, and only when a count listener
        // is registered.
        if ((type == ACTIVITY_CREATED || type == ACTIVITY_DESTROYED) && !countListeners.isEmpty()) {
            ActivityCounts counts = new ActivityCounts(activityCount, countServices());
            for (CountListener listener : countListeners) {
                listener.onCountChanged(counts);
            }
        }
    }

    /**
     * Services of this process that are started or bound. From Android 8.0 the system lists only
     * the caller's own services; the uid check covers older versions.
     */
    @SuppressWarnings("deprecation")
    private int countServices() {
        // Read once into a local, so the null check and the use see the same value.
        Application app = application;
        if (app == null) {
            return 0;
        }
        int count = 0;
        try {
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE places no limit on how many entries are returned.
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    // Counts a service if it was started or has bound clients; either keeps it
                    // running.
                    if (info.uid == Process.myUid() && (info.started || info.clientCount > 0)) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            // On failure, the number counted so far is returned.
            Log.e(TAG, "countServices", e);
        }
        return count;
    }

    private static Application currentApplication() {
        try {
            // ActivityThread is not public API. Any failure, here or in the call, yields null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One-time application setup, run with the Application.
     */
    public interface Initializer {
        void init(Application application);
    }

    /**
     * Hears every activity change as a {@link StateEvent}.
     */
    public interface StateListener {
        void onStateChanged(StateEvent event);
    }

    /**
     * Hears every activity change as an {@link Event}, which carries the activity.
     */
    public interface Listener {
        void onEvent(Event event);
    }

    /**
     * Hears the alive counts each time an activity is created or destroyed.
     */
    public interface CountListener {
        void onCountChanged(ActivityCounts counts);
    }

    /**
     * One change: the change type, the number of started (visible) activities after it and the
     * number of alive activities after it.
     */
    public static final class StateEvent {
        private final int state;
        private final int position;
        private final int headsetCount;
        /**
         * -1 until getDuration() first counts the services.
         */
        private int duration = -1;

        StateEvent(int state, int startedCount, int aliveCount) {
            this.state = state;
            this.position = startedCount;
            this.headsetCount = aliveCount;
        }

        /** The change type, one of the ACTIVITY_* or SERVICE_* constants. */
        public int getState() {
            return state;
        }

        /** Number of started activities; 0 means the app is in the background. */
        public int getPosition() {
            return position;
        }

        /** Number of alive (created, not yet destroyed) activities. */
        public int getHeadsetCount() {
            return headsetCount;
        }

        /** Number of running services of this process, read on first use. */
        public int getDuration() {
            // Counted once, at first call, not at the time of the change; later calls return the
            // same number.
            if (duration < 0) {
                duration = INSTANCE.countServices();
            }
            return duration;
        }
    }

    /**
     * One change with the activity it concerns.
     */
    public static final class Event {
        private final int type;
        private final int state;
        private final Activity activity;

        Event(int type, int startedCount, Activity activity) {
            this.type = type;
            this.state = startedCount;
            this.activity = activity;
        }

        /** The change type, one of the ACTIVITY_* or SERVICE_* constants. */
        public int getType() {
            return type;
        }

        /** Number of started activities after the change; 0 means the app is in the background. */
        public int getState() {
            return state;
        }

        /** The activity the change concerns; null for a service change. */
        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * Alive activities and running services at one moment.
     */
    public static final class ActivityCounts {
        private final int activityCount;
        private final int serviceCount;

        ActivityCounts(int activityCount, int serviceCount) {
            this.activityCount = activityCount;
            this.serviceCount = serviceCount;
        }

        public int getActivityCount() {
            return activityCount;
        }

        public int getServiceCount() {
            return serviceCount;
        }
    }
}
