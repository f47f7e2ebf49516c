/*
 * Process-wide countdown that stops playback or exits the app after a chosen number of minutes.
 * startTimer sets an end time on the elapsed-real-time clock and starts a main-looper handler that
 * sends itself a message every second. Each tick sends a state code and the remaining milliseconds
 * to the listeners. When time runs out it finishes at once, unless the timer-after-play preference
 * is on and video is playing. In that case it reports state 2 and calls
 * VideoController.armSleepTimer. The last code sent is kept in state.
 */
package app.playback;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ezmusicplayer.demo.R;

import app.exit.ExitTask;
import app.music.MusicPreferences;

import util.AppHolder;
import util.MainHandler;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {

    public static interface SleepTimerListener {
        void onTick(int i, long j);
    }

    private static SleepTimer instance;
    /**
     * Measured on elapsedRealtime, so changing the wall clock does not move the deadline.
     */
    private long endTime;
    /**
     * Last code sent to listeners: 0 after a reset, 1 while counting, 2 when handed over to
     * VideoController, 3 on timeout.
     */
    private int state = 0;
    private int minutes;
    private List listeners = new ArrayList();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            long elapsed = SystemClock.elapsedRealtime();
            // With an end time of 90000 and a current time of 30000, 60000 ms remain, and the next
            // tick comes one second later.
            long remaining = endTime - elapsed;
            if (remaining > 0) {
                dispatchState(1, remaining);
                sendEmptyMessageDelayed(0, 1000L);
            } else if (!MusicPreferences.getInstance().isTimerAfterPlay() || !VideoController.getInstance().isPlaying()) {
                onSleepTimeout();
            } else {
                dispatchState(2, 0);
                VideoController.getInstance().armSleepTimer();
            }
        }
    };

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
     * When called off the main thread, this posts itself to MainHandler, so state changes and
     * listener calls only happen on the main thread.
     */
    private void dispatchState(final int i, final long j) {
        if (VideoController.getInstance().isMainThread()) {
            state = i;
            for (Object obj : listeners) {
                SleepTimerListener listener = (SleepTimerListener) obj;
                if (listener != null) {
                    listener.onTick(i, j);
                }
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SleepTimer.this.dispatchState(i, j);
            }
        });
    }

    public void addListener(SleepTimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void reset() {
        handler.removeMessages(0);
        // A reset sends code 0 only when the state is not already 0, so repeated resets don't
        // notify twice.
        if (state != 0) {
            dispatchState(0, 0);
        }
    }

    public void onSleepTimeout() {
        Application application = AppHolder.getInstance().getApplication();
        int playbackState = VideoController.getInstance().getPlaybackState().getMode();
        // Mode 4 and modes 2 or 3 show different toasts; any other mode shows none. The timeout is
        // then dispatched and the after-timer operation is chosen.
        if (playbackState == 4) {
            ToastUtil.show(application, R.string.sleep_close);
        } else if (playbackState == 2 || playbackState == 3) {
            ToastUtil.show(application, R.string.video_player_more_sleeping);
        }
        dispatchState(3, 0);
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            VideoController.getInstance().stopAndClose();
        } else {
            new ExitTask().execute();
        }
    }

    /**
     * Returns the last requested minutes, not the time left, and 0 once the timer has timed out.
     */
    public int getRemainingMinutes() {
        return state != 3 ? minutes : 0;
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    public void startTimer(Context context, int minutes) {
        this.minutes = minutes;
        // Zero or negative minutes turn the timer off: VideoController's timer is cancelled and
        // the countdown is reset.
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            VideoController.getInstance().cancelSleepTimer();
            reset();
            return;
        }
        ToastUtil.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        // For 15 minutes this adds 15 * 60 * 1000 = 900000 ms to the current time.
        endTime = SystemClock.elapsedRealtime() + ((long) ((minutes * 60) * 1000));
        // Any pending tick is removed first, so only one chain of ticks runs after a restart.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Stops the ticks without sending any state code and passes control to
     * VideoController.armSleepTimer.
     */
    public void cancelSleep() {
        handler.removeMessages(0);
        VideoController.getInstance().armSleepTimer();
    }
}
