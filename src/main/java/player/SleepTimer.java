package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.music.MusicPreferences;
import app.player4.AudioController;

import timer.TimerDisplay;

import util.AppHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The music sleep timer. It counts down on the main looper, telling its listeners the time left
 * every second. When it runs out it stops playback or exits the player (the after-timer operation
 * saved in MusicPreferences); with "after the song" set and a song playing, it first waits for the
 * song to end, which the controller reports by calling cancel().
 */
public class SleepTimer {
    /** Counting down; the listeners get the time left. */
    public static final int STATE_RUNNING = 0;
    /** Run out, waiting for the playing song to end. */
    public static final int STATE_WAITING = 1;
    /** Not set. */
    public static final int STATE_OFF = 2;

    /**
     * volatile so the double-checked getInstance hands out a fully built timer.
     */
    private static volatile SleepTimer instance;

    /**
     * Ticks and the dispatches they make run on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners may add or remove themselves while being notified.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    private int state = STATE_OFF;
    private long endTime;
    private int minutes;

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Starts (or restarts) the countdown; display tells the user how long it runs.
     */
    public void start(Context context, long duration, TimeUnit unit, TimerDisplay display) {
        // A pending tick is dropped so a restart never leaves two tick chains running.
        handler.removeCallbacks(tick);
        long millis = unit.toMillis(duration);
        // Truncated: 90 seconds gives 1 minute.
        minutes = (int) unit.toMinutes(duration);
        // elapsedRealtime keeps counting in deep sleep and ignores wall clock changes, so the end
        // time stays fixed.
        endTime = SystemClock.elapsedRealtime() + millis;
        state = STATE_RUNNING;
        if (display != null) {
            display.display(context, millis);
        }
        // The first tick runs at once so listeners hear the time left right away; a zero or
        // negative duration ends the timer here.
        onTick();
    }

    /**
     * Ends the timer. When it had run out and was waiting for the song to end, the after-timer
     * operation runs now.
     */
    public void cancel() {
        // Read before stop() resets the state to off.
        boolean waiting = state == STATE_WAITING;
        stop();
        if (waiting) {
            runOperation();
        }
    }

    /**
     * Turns the timer off without running the after-timer operation.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        minutes = 0;
        // Listeners hear off once, not on every repeated stop.
        if (state != STATE_OFF) {
            state = STATE_OFF;
            dispatch(STATE_OFF, 0);
        }
    }

    /**
     * Tells the listeners the current state again, e.g. after the after-timer operation changed.
     */
    public void notifyChanged() {
        dispatch(state, getRemainingTime());
    }

    /**
     * The minutes the timer was started with; 0 while it is off.
     */
    public int getMinutes() {
        return minutes;
    }

    public int getState() {
        return state;
    }

    /**
     * Milliseconds left while counting down, else 0.
     */
    public long getRemainingTime() {
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void onTick() {
        if (state != STATE_RUNNING) {
            return;
        }
        long remaining = endTime - SystemClock.elapsedRealtime();
        if (remaining > 0) {
            dispatch(STATE_RUNNING, remaining);
            // The wait is at most a second or just the rest. With 2500 ms left, ticks follow after
            // 1000, 1000, then 500 ms, landing on the end.
            handler.postDelayed(tick, Math.min(1000L, remaining));
            return;
        }
        // Waiting applies only while a song is playing; otherwise the operation runs at once.
        if (MusicPreferences.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
            state = STATE_WAITING;
            AudioController.getInstance().setSleepTimerOn();
            dispatch(STATE_WAITING, 0);
        } else {
            // stop() comes first, so listeners see off before playback changes.
            stop();
            runOperation();
        }
    }

    /**
     * Operation 0 pauses playback; any other stops it and closes the app's screens.
     */
    private void runOperation() {
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            AudioController.getInstance().pause();
        } else {
            AudioController.getInstance().stop(true);
            AppHolder.getInstance().exitActivities();
        }
    }

    private void dispatch(int state, long remaining) {
        for (PlayerListener listener : listeners) {
            listener.onTimerChanged(state, remaining);
        }
    }

    /**
     * Hears the timer's state (STATE_*) and the milliseconds left.
     */
    public interface PlayerListener {
        void onTimerChanged(int state, long remaining);
    }
}
