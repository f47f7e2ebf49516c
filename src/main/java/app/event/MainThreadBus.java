/*
 * Singleton Otto Bus whose post delivers every event on the main thread, so subscribers may touch
 * views directly.
 */
package app.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus {
    private static MainThreadBus instance;

    private Handler mainHandler;

    private MainThreadBus() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadBus getInstance() {
        if (instance == null) {
            synchronized (MainThreadBus.class) {
                if (instance == null) {
                    instance = new MainThreadBus();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        // Off the main thread, the event is re-posted through the main-looper Handler and
        // re-enters post on the main thread, so delivery from other threads is asynchronous.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.getInstance().post(event);
                }
            });
            return;
        }
        super.post(event);
    }
}
