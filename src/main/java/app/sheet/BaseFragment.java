/*
 * The view lifecycle drives two flags. viewDestroyed, false from onCreateView until onDestroyView,
 * gates background loads and theme updates. resumed, true between onResume and onPause, decides
 * whether runWhenReady tasks run at once or wait in the TaskQueue. Data flows from
 * loadInBackground through BackgroundLoader on the executor to loadData, then through ResultPoster
 * on the UI thread to onDataLoaded.
 */
package app.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import app.event.MainThreadBus;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.MainHandler;
import util.ScreenUtil;

import task.TaskQueue;

import executor.BackgroundExecutor;

/**
 * Fragment base that loads data off the main thread and defers UI tasks until the fragment is
 * resumed. Once its view is created it is styled with the current skin (applyTheme), restyled on
 * every theme change and registered with MainThreadBus for its events until the view is
 * destroyed; fragments that do this themselves override onViewCreated without calling super.
 */
public abstract class BaseFragment<T extends BActivity> extends Fragment implements ItemClickHandler {
    protected View contentView;
    protected boolean landscape;
    protected T activity;
    /**
     * Starts true, so background loads and theme changes are ignored until onCreateView has
     * produced a view.
     */
    private boolean viewDestroyed = true;
    protected boolean resumed;
    private TaskQueue taskQueue;
    /**
     * Tracks registration so onDestroyView unregisters from MainThreadBus only when onViewCreated
     * ran, which it does not for subclasses that skip super.
     */
    private boolean busRegistered;

    /**
     * Held here because the skin engine holds its listeners weakly.
     */
    private final ThemeManager.OnThemeChangedListener themeListener = new ThemeManager.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            // Guards against theme events arriving while no view exists.
            if (!viewDestroyed) {
                applyTheme(theme);
            }
        }
    };

    protected void reload() {
        // Reloads with null data, so loadData and onDataLoaded receive null as their data
        // argument.
        loadInBackground(null);
    }

    protected abstract int getLayoutRes();

    protected void loadInBackground(final Object data) {
        BackgroundExecutor.getExecutor().execute(new BackgroundLoader(this, data));
    }

    /**
     * Runs on a background thread; its return value reaches onDataLoaded on the UI thread unless
     * the view is destroyed first.
     */
    protected Object loadData(Object data) {
        return null;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    protected void onDataLoaded(Object data, Object result) {

    }

    protected void onOrientationChanged(boolean landscape) {
    }

    protected void runWhenReady(final TaskQueue.Task task, final boolean stopOnPause) {
        // Off the main thread the call re-posts itself to the main handler, so the resumed flag
        // and the queue are only touched on the main thread.
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    runWhenReady(task, stopOnPause);
                }
            });
            return;
        }
        if (resumed) {
            task.run();
        } else {
            getTaskQueue().enqueue(task, stopOnPause);
        }
    }

    @Override
    public Context getContext() {
        // Returns the attached activity, which is null until onAttach, onCreate or onCreateView
        // has set it.
        return activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        this.activity = (T) activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = ScreenUtil.isLandscape(newConfig);
        // onOrientationChanged fires only when the orientation flips, not for other configuration
        // changes.
        if (landscape != newLandscape) {
            landscape = newLandscape;
            onOrientationChanged(newLandscape);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (T) getActivity();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (T) getActivity();
        }
        landscape = ScreenUtil.isLandscape(activity.getResources().getConfiguration());
        contentView = inflateContentView(inflater);
        // Cleared before onViewReady so loads started there are not dropped by BackgroundLoader.
        viewDestroyed = false;
        onViewReady(contentView, inflater, savedInstanceState);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        ThemeManager.getInstance().addListener(themeListener);
        MainThreadBus.getInstance().register(this);
        busRegistered = true;
    }

    /**
     * Styles the tagged views of contentView with theme; this fragment styles the tags it knows
     * and the engine's theme store the rest.
     */
    public void applyTheme(Theme theme) {
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Set first so in-flight loads and queued results see the view as gone.
        viewDestroyed = true;
        if (busRegistered) {
            busRegistered = false;
            MainThreadBus.getInstance().unregister(this);
        }
        if (taskQueue != null) {
            // Tasks still waiting for onResume are dropped with the view.
            taskQueue.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (taskQueue != null) {
            // Tasks queued while paused run now, on the main thread.
            taskQueue.runPending();
        }
    }

    protected abstract void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState);

    protected View inflateContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout params declared on the XML root are not applied
        // here.
        return inflater.inflate(getLayoutRes(), null);
    }

    public FragmentManager getActivityFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public TaskQueue getTaskQueue() {
        // Created lazily on first use, by runWhenReady or another caller.
        if (taskQueue == null) {
            taskQueue = new TaskQueue();
        }
        return taskQueue;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }
}
