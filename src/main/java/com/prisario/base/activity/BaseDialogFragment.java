package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ezmusicplayer.demo.R;

import executor.BackgroundExecutor;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.ScreenUtil;

/**
 * Base of the dialog fragments shown over a BActivity of type T. It sizes and dims the window
 * from its hooks (getDialogWidth, getWindowHeight, getDimAmount, getSoftInputMode, isFullWindow,
 * isImmersive), resizes it when the orientation flips, sends back presses to requestDismiss,
 * loads data off the main thread (loadInBackground, loadData, onDataLoaded) and restyles its
 * tagged views on every theme change (applyTheme).
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment implements ItemClickHandler {

    protected T activity;
    protected Context context;
    /**
     * The orientation the window was last sized for.
     */
    protected boolean landscape;
    /**
     * Starts true so background results arriving before the view exists are dropped.
     */
    private boolean viewDestroyed = true;
    /**
     * Never reset, so the panel slides in once per fragment instance, not on every onStart.
     */
    private boolean entered;

    /**
     * Held here because the skin engine holds its listeners weakly.
     */
    private final ThemeManager.OnThemeChangedListener themeListener = new ThemeManager.OnThemeChangedListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            // Theme changes while no view exists are ignored.
            if (!viewDestroyed) {
                applyTheme(theme);
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The unchecked cast still checks against BActivity, the bound of T. A host that is not a
        // BActivity fails here.
        this.activity = (T) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded at creation, so onConfigurationChanged reacts only to a real flip.
        landscape = ScreenUtil.isLandscape(getResources().getConfiguration());
        // Must be set before onCreateDialog.
        setShowsDialog(isDialog());
        // The style must be set before the dialog is created. The light or dark window theme is
        // picked once; a later theme change only restyles views.
        setStyle(STYLE_NO_TITLE, isLightTheme() ? R.style.BaseDialogTheme_Light : R.style.BaseDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back is ignored when the dialog is not cancelable. Otherwise it goes through
                // requestDismiss, so subclasses can intercept it.
                if (isCancelable()) {
                    requestDismiss();
                }
            }
        };
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here on, background results and theme changes reach the view.
        viewDestroyed = false;
        ThemeManager.getInstance().addListener(themeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so these attributes replace the
        // window's defaults. Runs again on every start.
        setupWindow();
        if (!entered) {
            entered = true;
            View target = getAnimationTarget(getView());
            if (target != null) {
                animateIn(target);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = ScreenUtil.isLandscape(newConfig);
        if (landscape != newLandscape) {
            landscape = newLandscape;
            onOrientationChanged(newLandscape);
        }
    }

    @Override
    public void onDestroyView() {
        // Set before super, so a result already posted to the main thread finds the view gone.
        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Called after the orientation flipped (landscape tells the new one); the base sizes the
     * window again.
     */
    protected void onOrientationChanged(boolean landscape) {
        // A fragment shown in place has no dialog window to size.
        if (getDialog() != null) {
            setupWindow();
        }
    }

    private void setupWindow() {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        boolean fullWindow = isFullWindow();
        View target = getAnimationTarget(getView());
        // Without a panel, a full window falls back to carrying the background itself.
        if (fullWindow && target != null) {
            // A full window is the dim layer; the background belongs to the panel inside it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            updateBackground(target);
        } else {
            Drawable background = getBackgroundDrawable();
            // Never null: a see-through window lets the layout draw its own card.
            window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(configuration);
        params.height = getWindowHeight(configuration);
        // FILL stretches a full window over the screen. Other windows are centred.
        params.gravity = fullWindow ? Gravity.FILL : Gravity.CENTER;
        float dim = getDimAmount();
        // 0 still sets the dim flag with no dimming. Only a negative value leaves the theme's dim
        // as it is.
        if (dim >= 0) {
            params.dimAmount = dim;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
        int softInputMode = getSoftInputMode();
        if (softInputMode != 0) {
            window.setSoftInputMode(softInputMode);
        }
        if (isImmersive()) {
            // The window reaches under the system bars, which stay visible and see-through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_STABLE keeps the insets fixed whether the bars show or not. LAYOUT_FULLSCREEN
            // lets content lie under the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Runs after the immersive flags and overwrites them, so with both options on, the host's
        // flags win.
        if (isActivityOptionEnabled() && activity != null) {
            // The dialog keeps the host's bars as they are (hidden on a full-screen host).
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * Gives view a new getBackgroundDrawable(), e.g. after the theme changed; nothing when the
     * dialog has no background of its own.
     */
    protected void updateBackground(View view) {
        Drawable background = getBackgroundDrawable();
        if (view != null && background != null) {
            view.setBackground(background);
        }
    }

    private static void animateIn(final View target) {
        // Hidden at once, so the panel is not seen in place before it slides in.
        target.setAlpha(0f);
        // Posted because the height is 0 until layout. The panel then starts a quarter of its
        // height lower and rises while fading in. For example, a 400 px panel starts 100 px down
        // and moves up over 200 ms.
        target.post(new Runnable() {
            @Override
            public void run() {
                target.setTranslationY(target.getHeight() / 4f);
                target.animate().alpha(1f).translationY(0f).setDuration(200).start();
            }
        });
    }

    /**
     * Closes the dialog; back presses and subclasses' close buttons come here.
     */
    protected void requestDismiss() {
        // AllowingStateLoss avoids an exception when the dialog closes after the host's state was
        // saved.
        dismissAllowingStateLoss();
    }

    /**
     * The window width for configuration, in px or a LayoutParams constant; wraps the content by
     * default.
     */
    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The window height for configuration, in px or a LayoutParams constant; wraps the content by
     * default.
     */
    protected int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * How much the screen behind is dimmed, 0..1; negative keeps the window theme's dim.
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * The soft input mode of the window (WindowManager.LayoutParams.SOFT_INPUT_*); 0 keeps the
     * window theme's.
     */
    protected int getSoftInputMode() {
        return 0;
    }

    /**
     * The window background; null leaves the window see-through, so the layout draws its own.
     */
    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * True when the window fills the screen and the dialog lays its panel out itself.
     */
    protected boolean isFullWindow() {
        return false;
    }

    /**
     * True when the window reaches under the status bar.
     */
    protected boolean isImmersive() {
        return false;
    }

    /**
     * True when the window keeps the host screen's system bar options (full screen).
     */
    public boolean isActivityOptionEnabled() {
        return false;
    }

    /**
     * False shows the fragment in its container instead of a dialog window.
     */
    public boolean isDialog() {
        return true;
    }

    /**
     * Whether a touch outside the panel closes the dialog.
     */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * True when the dialog is drawn light, so its content is dark; picks the window theme.
     */
    public boolean isLightTheme() {
        return ThemeManager.getInstance().getCurrentTheme().isLightDialog();
    }

    /**
     * The accent color of the dialog.
     */
    public int getThemeColor() {
        return ThemeManager.getInstance().getCurrentTheme().getThemeColor();
    }

    /**
     * The panel of the dialog, which slides in when the dialog first shows and, in a full window,
     * carries the background; null (the default) for neither.
     */
    protected View getAnimationTarget(View view) {
        return null;
    }

    /**
     * The fragment manager of the host screen, for dialogs opened from this one.
     */
    public FragmentManager getHostFragmentManager() {
        // activity is null before onAttach.
        return activity.getSupportFragmentManager();
    }

    /**
     * Restyles the tagged views with theme after a theme change; this dialog styles the tags it
     * knows and the engine's theme store the rest.
     */
    public void applyTheme(Theme theme) {
        View view = getView();
        // There is no view before onCreateView or after onDestroyView.
        if (view != null) {
            ThemeManager.getInstance().applyTheme(view, theme, this);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /**
     * Runs loadData(param) off the main thread and hands the result to onDataLoaded while the
     * view exists.
     */
    protected void loadInBackground(final Object param) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // loadData runs even if the view went meanwhile; only the delivery is dropped.
                final Object result = loadData(param);
                T host = activity;
                // Checked here to avoid posting for a view that is gone. It is checked again on
                // the main thread, since the view can go between the post and the run.
                if (host == null || viewDestroyed) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed) {
                            // param comes back with the result, so the receiver knows which
                            // request it answers.
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread and returns the data for param.
     */
    protected Object loadData(Object param) {
        return null;
    }

    /**
     * Shows the data loadData returned for param, on the main thread.
     */
    protected void onDataLoaded(Object param, Object result) {
    }
}
