/*
 * Runs on the main thread after a skin has passed validation: it may register the skin as a custom
 * theme, then makes it current and refreshes the dialog's list.
 */
package app.dialog3;

import app.theme.ImageSkin;
import skin.ThemeManager;

class ApplySkinCallback implements Runnable {
    final ApplySkinTask task;

    ApplySkinCallback(ApplySkinTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // When addToList is true the theme must be an ImageSkin or the cast fails; adding it
        // before the refresh lets the reloaded list include it.
        if (task.addToList) {
            app.theme.ThemeManager.getInstance()
                    .addCustomTheme((ImageSkin) task.colorTheme);
        }
        ThemeManager.getInstance().setCurrentTheme(task.colorTheme);
        task.dialog.refreshSkinList(task.addToList);
    }
}
