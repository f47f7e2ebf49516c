package app.player4;

import android.content.Context;

import com.prisario.music.service.MusicPlayService;

import focus.AudioFocusManager;

import util.AppHolder;

/**
 * Gets the platform side ready before the player makes a sound: audio focus, and the play
 * service running in the foreground with its notification.
 */
public class ServiceManager {
    private static volatile ServiceManager instance;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for audio focus and, once it is held, starts the play service if it is not running.
     * Returns whether playback may start, which is false when another app keeps the focus.
     */
    public boolean isRunning() {
        if (!AudioFocusManager.getInstance().requestFocus()) {
            return false;
        }
        if (!MusicPlayService.isRunning()) {
            Context context = AppHolder.getInstance().getContext();
            if (context != null) {
                MusicPlayService.startCommand(context, MusicPlayService.ACTION_UPDATE_NOTIFICATION);
            }
        }
        return true;
    }
}
