package skin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The skin engine. It holds the app's current Theme and styles views with it: applyTheme walks a
 * view tree and hands every tagged view (View.getTag()) to an ItemClickHandler, and when that
 * handler does not take the tag, to the theme store (getThemeStore()). Views given to addStyler
 * are kept (weakly) and styled again on every theme change, and listeners hear every change.
 * <p>
 * The app installs its own engine once at start with applyTheme(engine, loadNow); that subclass
 * reads and stores the theme (loadCurrentTheme, persistTheme) and supplies the default theme and
 * the store. Until then getInstance() returns a plain engine that keeps the built-in default
 * theme in memory only.
 */
public class ThemeManager {

    /**
     * Told about every theme change, on the thread that made it.
     */
    public interface OnThemeChangedListener {
        void onThemeChanged(Theme theme);
    }

    /**
     * A handler and the tag it is given for one registered view.
     */
    private static final class Styler {
        final ItemClickHandler handler;
        final Object tag;

        Styler(ItemClickHandler handler, Object tag) {
            this.handler = handler;
            this.tag = tag;
        }
    }

    /**
     * Volatile so that a thread reading a non-null engine sees it fully built.
     */
    private static volatile ThemeManager instance;

    /**
     * Null until the first getCurrentTheme; guarded by this.
     */
    private Theme currentTheme;
    // Both are weak so that a registered view or listener never keeps its screen alive.
    private final Map<View, Styler> stylers = new WeakHashMap<>();
    private final Set<OnThemeChangedListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<OnThemeChangedListener, Boolean>());

    protected ThemeManager() {
    }

    /**
     * Returns the installed engine, or the plain built-in one when none is installed yet.
     */
    public static ThemeManager getInstance() {
        // The field is read once, so a swap made by applyTheme between two reads cannot mix
        // engines.
        ThemeManager engine = instance;
        if (engine == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
                engine = instance;
            }
        }
        return engine;
    }

    /**
     * Installs engine as the one getInstance() returns from now on. Views and listeners registered
     * with this engine move over to it. With loadNow the engine reads its current theme at once
     * instead of on first use.
     */
    public void applyTheme(ThemeManager engine, boolean loadNow) {
        // Installing the same engine again skips the move and can only load the theme.
        if (engine != this) {
            // Takes the class lock that guards every engine's views and listeners, so moving them
            // and swapping the instance happen as one step.
            synchronized (ThemeManager.class) {
                // For a view registered with both engines, the entry from this engine replaces the
                // other's.
                engine.stylers.putAll(stylers);
                engine.listeners.addAll(listeners);
                // Cleared so that this engine, if still held somewhere, no longer restyles views
                // it handed over.
                stylers.clear();
                listeners.clear();
                instance = engine;
            }
        }
        if (loadNow) {
            engine.getCurrentTheme();
        }
    }

    /**
     * The theme in use; read with loadCurrentTheme on first call.
     */
    public synchronized Theme getCurrentTheme() {
        // loadCurrentTheme runs under the lock, once while it returns non-null; a null result
        // makes the next call read again.
        if (currentTheme == null) {
            currentTheme = loadCurrentTheme();
        }
        return currentTheme;
    }

    /**
     * Makes theme the current one, stores it with persistTheme and tells everyone. Call on the
     * main thread, since registered views are styled again here.
     */
    public void setCurrentTheme(Theme theme) {
        // Only the assignment is locked, so a slow persistTheme does not block getCurrentTheme on
        // other threads.
        synchronized (this) {
            currentTheme = theme;
        }
        persistTheme(theme);
        notifyThemeChanged(theme);
    }

    /**
     * Lets the current theme load what it draws from (a picture skin decodes its bitmaps here),
     * and tells everyone when the theme reports that it changed.
     */
    public void loadSkin(Context context) {
        Theme theme = getCurrentTheme();
        // When shouldRefresh returns false, nothing is restyled.
        if (theme.shouldRefresh(context)) {
            notifyThemeChanged(theme);
        }
    }

    /**
     * Styles the tagged views under root with the current theme and the theme store.
     */
    public void applyTheme(View root) {
        applyTheme(root, getCurrentTheme(), null);
    }

    /**
     * Styles the tagged views under root with the current theme; handler goes first and the theme
     * store takes the tags it leaves.
     */
    public void applyTheme(View root, ItemClickHandler handler) {
        applyTheme(root, getCurrentTheme(), handler);
    }

    /**
     * Styles the tagged views under root with theme (the current one when null); handler, which
     * may be null, goes first and the theme store takes the tags it leaves.
     */
    public void applyTheme(View root, Theme theme, ItemClickHandler handler) {
        if (root == null) {
            return;
        }
        // The store is fetched once for the whole walk.
        applyToTree(root, theme != null ? theme : getCurrentTheme(), handler, getThemeStore());
    }

    /**
     * Gives view the tag for handler alone, styles it now with the current theme, and styles it
     * again on every theme change while the view lives (or until its activity unregisters).
     */
    public void addStyler(View view, ItemClickHandler handler, Object tag) {
        // A null view or handler is ignored; a null tag is passed on as it is.
        if (view == null || handler == null) {
            return;
        }
        synchronized (ThemeManager.class) {
            // Registering the same view again replaces its earlier handler and tag.
            stylers.put(view, new Styler(handler, tag));
        }
        // Runs outside the lock, on the caller's thread.
        handler.applyTheme(getCurrentTheme(), tag, view);
    }

    /**
     * Adds a listener that hears every theme change. It is held weakly, so its owner must keep
     * it; adding the same listener twice keeps one.
     */
    public void addListener(OnThemeChangedListener listener) {
        if (listener != null) {
            synchronized (ThemeManager.class) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Drops the registered views that belong to activity, and activity itself when it listens.
     */
    public void unregister(Activity activity) {
        synchronized (ThemeManager.class) {
            // Views whose context leads to no activity stay registered, unless activity is null.
            Iterator<View> it = stylers.keySet().iterator();
            while (it.hasNext()) {
                View view = it.next();
                if (view != null && findActivity(view.getContext()) == activity) {
                    it.remove();
                }
            }
            if (activity instanceof OnThemeChangedListener) {
                listeners.remove(activity);
            }
        }
    }

    /**
     * Styles the registered views again and tells the listeners. Engines that override it to tell
     * more parts of the app call super.
     */
    public void notifyThemeChanged(Theme theme) {
        List<View> views;
        List<Styler> viewStylers;
        List<OnThemeChangedListener> currentListeners;
        synchronized (ThemeManager.class) {
            // The snapshot is taken under the lock, so the loops below see one consistent set.
            views = new ArrayList<>(stylers.size());
            viewStylers = new ArrayList<>(stylers.size());
            for (Map.Entry<View, Styler> entry : stylers.entrySet()) {
                // Entries whose view has been collected are skipped.
                if (entry.getKey() != null) {
                    views.add(entry.getKey());
                    viewStylers.add(entry.getValue());
                }
            }
            currentListeners = new ArrayList<>(listeners);
        }
        // The handlers and listeners run outside the lock, so they may register more views.
        for (int i = 0; i < views.size(); i++) {
            Styler styler = viewStylers.get(i);
            // Handlers run in registration-map order, which is unspecified, and always before any
            // listener.
            styler.handler.applyTheme(theme, styler.tag, views.get(i));
        }
        for (OnThemeChangedListener listener : currentListeners) {
            listener.onThemeChanged(theme);
        }
    }

    /**
     * The handler that styles the tags no other handler takes; the plain engine has none.
     */
    public ItemClickHandler getThemeStore() {
        return null;
    }

    /**
     * The theme used when none was chosen; the plain engine's is the built-in dark theme.
     */
    public Theme getDefaultTheme() {
        // A new anonymous theme on each call, so its accent starts at DEFAULT_THEME_COLOR every
        // time.
        return new AbstractTheme() {
        };
    }

    /**
     * Reads the theme to start with; the plain engine starts with the default theme.
     */
    protected Theme loadCurrentTheme() {
        return getDefaultTheme();
    }

    /**
     * Stores theme so that it is the one loadCurrentTheme returns after a restart; the plain
     * engine keeps it in memory only.
     */
    protected void persistTheme(Theme theme) {
    }

    private static void applyToTree(View view, Theme theme, ItemClickHandler handler, ItemClickHandler store) {
        Object tag = view.getTag();
        // An untagged view is not styled, but its children are still walked.
        if (tag != null) {
            boolean handled = handler != null && handler.applyTheme(theme, tag, view);
            // The store is skipped when it is the handler itself, so a declined tag is not tried
            // twice by the same object.
            if (!handled && store != null && store != handler) {
                store.applyTheme(theme, tag, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion goes as deep as the view tree.
                applyToTree(group.getChildAt(i), theme, handler, store);
            }
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps chains of ContextWrapper until it reaches an Activity; an application context,
        // or any context that is not a wrapper, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
