/*
 * Sets up the whole app on start and tears playback down on the way out. init runs once with the
 * Application: it sets up logging, crash handling, app-wide listeners, music, theme and locale.
 * release only stops and frees audio. exit also registers a count listener before asking
 * activities to close, so the process is killed once no activity or service is left.
 */
package app.common;

import android.app.Application;
import android.os.Process;

import com.lb.library.AndroidUtil;

import app.music.MusicPreferences;
import app.player4.AudioController;
import app.player4.PlaybackStateListener;
import app.playback.VideoController;
import app.ui.ServiceEventListener;

import locale.LocaleManager;

import manager.MusicInitializer;

import skin.ThemeManager;

import startup.Startup;

import util.AppHolder;
import util.CrashHandler;
import util.Logger;

import java.util.Locale;

public class AppInitializer implements AppHolder.Initializer {

    // Kills the process once nothing is left running
    private final AppHolder.CountListener processKiller = new AppHolder.CountListener() {
        @Override
        public void onCountChanged(AppHolder.ActivityCounts counts) {
            // Activities and services are summed, so a service that is still running keeps the
            // process alive after every activity has closed.
            if (counts.getActivityCount() + counts.getServiceCount() == 0) {
                Process.killProcess(Process.myPid());
            }
        }
    };

    @Override
    public void init(Application application) {
        Startup.init();
        // Logging is forced off here, so the debug flag passed below is false and the crash
        // handler is installed.
        Logger.enabled = false;
        AndroidUtil.init(application, -1912475488);
        AppHolder.getInstance().setDebug(Logger.enabled);
        // These listeners are registered with AppHolder before the music, theme and locale setup
        // that follows.
        AppHolder.getInstance().register(new PlaybackStateListener());
        AppHolder.getInstance().register(new ServiceEventListener());
        if (!Logger.enabled) {
            CrashHandler.getInstance().install(application);
        }
        MusicInitializer.init(application);
        // Two different ThemeManager classes meet here: the one from the skin package applies the
        // instance from app.theme.
        ThemeManager.getInstance().applyTheme(app.theme.ThemeManager.getInstance(), true);
        // LocaleManager gets the system locale and the user's custom-language flag through this
        // callback, which reads MusicPreferences each time it is asked.
        LocaleManager.setCallback(new LocaleManager.Callback() {
            @Override
            public Locale getLocale() {
                return LocaleManager.getSystemLocale();
            }

            @Override
            public boolean isCustomLanguage() {
                return MusicPreferences.getInstance().isCustomLanguage();
            }
        });
    }

    /**
     * The process killer is not registered here, so the process keeps running after activities
     * exit and audio is released.
     */
    public void release() {
        AppHolder.getInstance().exitActivities();
        AudioController.getInstance().stopPlayback();
        AudioController.getInstance().release();
    }

    public void exit() {
        // Registered before activities are told to exit, so the count changes caused by their
        // closing reach the listener.
        AppHolder.getInstance().register(this.processKiller);
        AppHolder.getInstance().exitActivities();
        AudioController.getInstance().stopPlayback();
        // Unlike release, exit also stops and closes video playback, and it does not release the
        // audio controller.
        VideoController.getInstance().stopAndClose();
    }
}
