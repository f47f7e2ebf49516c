package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.AppHolder;

/**
 * Base of every screen. onCreate runs the application setup once per process, lets the screen
 * read its intent (parseIntent, which may close it), inflates getLayoutId() into rootView, hands
 * it to initViews, starts the player hookup (initPlayback) and, for skinned screens, styles the
 * tagged views with the current skin (applyTheme). The screen is the ItemClickHandler of its own
 * tags.
 */
public abstract class BActivity extends AppCompatActivity implements ItemClickHandler {

    /**
     * The application attachApplication last ran for; a new process (or a new Application, as in
     * tests) runs it again.
     */
    private static Application attachedApplication;

    /**
     * The inflated layout of getLayoutId(), set in onCreate before initViews.
     */
    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the process setup is in place before restored fragments
        // are created.
        attachOnce(getApplication(), this);
        super.onCreate(savedInstanceState);
        // A screen whose intent lacks what it needs closes before any view is built.
        if (parseIntent(savedInstanceState)) {
            // Returns at once, so initViews and applyTheme never run and rootView stays null.
            finish();
            return;
        }
        // Called before inflation, so window flags set here apply to the first layout pass.
        setupSystemBars(savedInstanceState);
        // Inflated with no parent, so layout_* attributes on the root tag are dropped.
        // setContentView then gives the view match-parent size.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isActionBarShown()) {
            actionBar.hide();
        }
        initViews(rootView, savedInstanceState);
        initPlayback();
        if (isSkinEnabled()) {
            applyTheme();
        }
    }

    private static void attachOnce(Application application, BActivity activity) {
        // The check and the update happen as one step under the lock, so each Application is
        // marked only once.
        synchronized (BActivity.class) {
            if (attachedApplication == application) {
                return;
            }
            attachedApplication = application;
        }
        // Called on the screen being created, so that screen's override decides the setup. It runs
        // outside the lock.
        activity.attachApplication(application);
    }

    /**
     * The process-wide setup, run by the first screen created in a process. The base starts the
     * activity tracking of AppHolder; subclasses add their own setup after calling super.
     */
    public void attachApplication(Application application) {
        AppHolder.getInstance().init(application);
    }

    /**
     * Reads the intent and the saved state before the views are built. Returns true when the
     * screen cannot be shown, which closes it.
     */
    protected boolean parseIntent(Bundle savedInstanceState) {
        return false;
    }

    /**
     * The layout of the screen.
     */
    protected abstract int getLayoutId();

    /**
     * Binds the views of the inflated layout.
     */
    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Sets the system bar style before the views are built.
     */
    protected void setupSystemBars(Bundle savedInstanceState) {
    }

    /**
     * Hooks the screen up to the player, after the views are bound.
     */
    protected void initPlayback() {
    }

    /**
     * True while a splash covers the screen, so that setup and prompts wait until it is gone. No
     * screen shows one unless it says so here.
     */
    protected boolean isSplashShowing() {
        return false;
    }

    /**
     * True when the screen sets the system bar colors itself.
     */
    protected boolean isSystemBarEnabled() {
        return true;
    }

    /**
     * True when the status bar follows the skin for theme; by default whenever the screen sets
     * the system bars.
     */
    protected boolean isStatusBarEnabled(Theme theme) {
        return isSystemBarEnabled();
    }

    /**
     * The status bar color for theme; transparent by default, so the layout shows through.
     */
    protected int getStatusBarColor(Theme theme) {
        return 0;
    }

    /**
     * False hides the action bar of the window theme, when it has one.
     */
    protected boolean isActionBarShown() {
        return true;
    }

    /**
     * True when the screen is styled with the skin when it is created.
     */
    public boolean isSkinEnabled() {
        return false;
    }

    /**
     * Styles the screen with the current skin; run at creation by skinned screens.
     */
    protected void applyTheme() {
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Styles the tagged views of the screen with theme; this screen styles the tags it knows and
     * the engine's theme store the rest.
     */
    public void applyTheme(Theme theme) {
        // rootView is null until onCreate has inflated it.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returns false for every tag, leaving all styling to the theme store.
        return false;
    }
}
