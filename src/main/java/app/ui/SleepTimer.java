/*
 * Singleton countdown from 30 seconds that ticks once per second on a Handler and tells each
 * registered TimerListener about every tick and about the end. start resets the count and posts
 * the tick task, and after the count reaches 0 one further run resets the timer and sends
 * onFinished. A remaining value other than 30 tells a listener added later that a countdown is in
 * progress.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {

    private static SleepTimer instance;
    
    private long remainingSeconds = 30;
    private boolean running = false;
    private final Handler handler;
    
    private final List listeners;

    private SleepTimer() {
        // Looper.myLooper ties every tick to the looper of the thread that first calls
        // getInstance.
        this.handler = new Handler(Looper.myLooper());
        this.listeners = new ArrayList<>();
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Ticks report 29 down to 0, the first one posted at once. The run one second after
            // the 0 tick ends the countdown, so onFinished arrives about 30 seconds after start.
            if (remainingSeconds > 0) {
                remainingSeconds--;
                notifyTick(remainingSeconds);
                handler.postDelayed(tickTask, 1000L);
            } else {
                reset();
                notifyFinished();
            }
        }
    };

    private void notifyTick(long seconds) {
        for (Object obj : listeners) {
            TimerListener listener = (TimerListener) obj;
            if (listener != null) {
                listener.onTick(seconds);
            }
        }
    }

    private void notifyFinished() {
        for (Object obj : listeners) {
            TimerListener listener = (TimerListener) obj;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    public void addListener(TimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // 如果计时器已经在运行，立即更新监听器的显示
        if (listener != null && remainingSeconds != 30) {
            listener.onTick(remainingSeconds);
        }
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        remainingSeconds = 30;
        running = false;
        handler.removeCallbacks(tickTask);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        remainingSeconds = 30;
        running = true;
        // Removing the task first stops a restart from leaving two tick chains running, which
        // would count down twice as fast.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    public interface TimerListener {
        void onTick(long seconds);
        void onFinished();
    }
}
