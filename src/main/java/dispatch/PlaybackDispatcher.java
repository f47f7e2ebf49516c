package dispatch;

import app.event.MainThreadBus;

import util.AppHolder;

/**
 * Passes the app's screen and service changes, once the playback side has handled them, on to
 * the rest of the app through the main-thread bus.
 */
public class PlaybackDispatcher {
    private static final PlaybackDispatcher INSTANCE = new PlaybackDispatcher();

    private PlaybackDispatcher() {
    }

    public static PlaybackDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(AppHolder.StateEvent event) {
        // Every event goes to the one bus unchanged; nothing is filtered here.
        MainThreadBus.getInstance().post(event);
    }
}
