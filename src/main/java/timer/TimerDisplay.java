package timer;

import android.content.Context;

/**
 * Shows the user how long a timer that has just started will run.
 */
public interface TimerDisplay {
    /**
     * millisUntilFinished is the whole run time, taken as the timer starts.
     */
    void display(Context context, long millisUntilFinished);
}
