package desklyric;

import android.content.Context;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;
import permission.FloatWindowPermission;
import util.AppHolder;

/**
 * Turns the desktop lyric on and off: a window over other apps (DeskLrcUiController) showing the
 * current lyric line, which follows the player while it is shown. It needs the overlay
 * permission; the choice is saved either way. Listeners hear of every change. Main thread only.
 */
public final class DeskLyricManager {
    private static final DeskLyricManager INSTANCE = new DeskLyricManager();

    private final List<Listener> listeners = new ArrayList<>();
    private DeskLrcUiController controller;

    private DeskLyricManager() {
    }

    public static DeskLyricManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setShown(boolean shown) {
        // The choice is saved before the permission check, so it is kept even when the window
        // cannot be shown.
        MusicPreferences.getInstance().setShowDesktopLyrics(shown);
        Context context = AppHolder.getInstance().getContext();
        boolean visible = shown && FloatWindowPermission.hasPermission(context);
        if (visible) {
            // One controller is made on first show and reused after that.
            if (controller == null) {
                controller = new DeskLrcUiController();
            }
            controller.show(context);
        } else if (controller != null) {
            controller.hide();
        }
        // Listeners are called on a copy, so one may remove itself during the call.
        for (Listener listener : new ArrayList<>(listeners)) {
            // onShowChanged gets whether the window is shown and updateDeskSelect the saved
            // choice; they differ when the permission is missing.
            listener.onShowChanged(visible);
            listener.updateDeskSelect(shown);
        }
    }

    /**
     * A locked lyric lets every touch through to the apps below and hides its controls.
     */
    public void setLocked(boolean locked) {
        MusicPreferences.getInstance().setDeskLrcLock(locked);
        // Before any window has been shown, only the preference changes.
        if (controller != null) {
            controller.setLocked(locked, true);
            controller.setControlsVisible(!locked);
        }
    }

    public interface Listener {
        void onShowChanged(boolean show);

        void updateDeskSelect(boolean show);
    }
}
