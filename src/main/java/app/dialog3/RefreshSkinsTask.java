/*
 * Loads the full theme list on the background thread it is run on, then hands it to
 * UpdateSkinListTask on the UI thread; if the dialog has no activity by then, the result is
 * dropped.
 */
package app.dialog3;

import com.prisario.music.activity.base.BMusicActivity;

import java.util.List;


class RefreshSkinsTask implements Runnable {
    final SkinDialog dialog;
    final boolean scrollToCurrent;

    RefreshSkinsTask(SkinDialog dialog, boolean scrollToCurrent) {
        this.dialog = dialog;
        this.scrollToCurrent = scrollToCurrent;
    }

    @Override
    public void run() {
        final List allThemes = app.theme.ThemeManager.getInstance().getAllThemes();
        BMusicActivity activity = (BMusicActivity) dialog.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new UpdateSkinListTask(this, allThemes));
    }
}
