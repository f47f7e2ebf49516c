/*
 * A lazily created singleton that listens for the screen turning on while the lock-screen
 * preference is set. On that broadcast, it refreshes the music service notification on Nougat and
 * later, then opens LockActivity if locking was enabled, or else a video lock opener while a video
 * is playing. start rebuilds the registration and notifies listeners with an ActionDialogFactory.
 */
package app.player4;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import event.ActionDialogFactory;

import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.music.activity.LockActivity;
import com.prisario.music.service.MusicPlayService;

import app.music.MusicPreferences;
import app.playback.VideoController;

import common.ReflectUtil;

import playback.LockScreenManager;

import util.AppHolder;
import util.ContextUtil;
import util.SdkVersion;

public class ScreenOnManager {

    private static ScreenOnManager instance;

    /**
     * The instance is created on the first call, with the class lock guarding that creation.
     */
    public static ScreenOnManager getInstance() {
        if (instance == null) {
            synchronized (ScreenOnManager.class) {
                if (instance == null) {
                    instance = new ScreenOnManager();
                }
            }
        }
        return instance;
    }
    private ScreenOnReceiver receiver;
    private boolean lockEnabled = false;

    public void start() {
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            // Unregistering first lets register decide afresh from the current preference, since
            // register keeps any existing receiver.
            unregister(application);
            register(application);
        }
        AudioController.getInstance().notifyListeners(new ActionDialogFactory());
    }

    public void register(Context context) {
        // The receiver == null check prevents a second registration of the same kind.
        if (MusicPreferences.getInstance().isLockScreen() && receiver == null) {
            receiver = new ScreenOnReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            ContextUtil.registerReceiver(context, receiver, filter, true);
        }
    }

    public void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later register create a new receiver.
            receiver = null;
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Application application = AppHolder.getInstance().getApplication();
            // The application context is needed for the service command below, so the event is
            // ignored without it.
            if (application == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (SdkVersion.isAtLeastNougat() && MusicPlayService.isRunning()) {
                    MusicPlayService.startCommand(application, "ACTION_UPDATE_NOTIFICATION");
                }
                // lockEnabled is set only through setLockEnabled and takes priority over the video
                // case.
                if (lockEnabled) {
                    LockActivity.start(context);
                } else if (VideoPlayService.isRunning() && VideoController.getInstance().isPlaying()) {
                    // A playing video has its own lock opener, loaded by name.
                    LockScreenManager.LockOpener opener = (LockScreenManager.LockOpener) ReflectUtil.newInstance("com.prisario.mediaplayer.reflect.VideoLockOpener");
                    // The opener is used only when it comes back non-null.
                    if (opener != null) {
                        opener.openLockActivity(context);
                    }
                }
            }
        }
    }
}
