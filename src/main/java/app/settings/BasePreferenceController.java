/*
 * Base for the settings-screen section controllers: it holds the owning activity and offers empty
 * lifecycle, theme and event hooks that subclasses override only where they need them.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;

public abstract class BasePreferenceController {
    protected final BaseActivity activity;

    public BasePreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onCreate() {
    }

    public void onThemeChanged(Theme theme) {
    }

    public void onEvent(Object event) {
    }
}
