/*
 * Shows a toast with the time left before playback stops, built from the remaining milliseconds as
 * whole hours and minutes. display splits the time, and formatHours and formatMinutes turn each
 * part into a number and a unit, in reversed order for right-to-left layouts. Seconds are dropped,
 * so with under a minute left only the prefix string is shown.
 */
package app.sleep;

import android.content.Context;

import com.ezmusicplayer.demo.R;

import timer.TimerDisplay;

import util.ContextUtil;
import util.ToastUtil;

public class StopAfterFormatter implements TimerDisplay {
    @Override
    public void display(Context context, long millisUntilFinished) {
        // Example: 5,430,000 ms is 5430 s, which gives 1 hour and 30 minutes; the remaining 30
        // seconds are discarded.
        long seconds = millisUntilFinished / 1000;
        int minutes = (int) (seconds % 3600) / 60;
        int hours = (int) (seconds / 3600);
        StringBuilder remainingTime = new StringBuilder();
        // Right-to-left layouts put the minutes first
        if (ContextUtil.isRtl(context)) {
            if (minutes > 0) {
                remainingTime.append(formatMinutes(minutes, context));
            }
            if (hours > 0) {
                remainingTime.append(formatHours(hours, minutes, context));
            }
        } else {
            if (hours > 0) {
                remainingTime.append(formatHours(hours, minutes, context));
            }
            if (minutes > 0) {
                remainingTime.append(formatMinutes(minutes, context));
            }
        }
        ToastUtil.show(context, context.getString(R.string.stop_music_after) + remainingTime);
    }

    /**
     * The space between the hour and minute parts is added here, and only when minutes follow. It
     * goes after the hour text in left-to-right layouts and before it in right-to-left. For
     * example, 2 hours and 0 minutes gives "2 " plus the plural hours string with no trailing
     * space.
     */
    public String formatHours(int hours, int minutes, Context context) {
        StringBuilder remainingTime = new StringBuilder();
        if (ContextUtil.isRtl(context)) {
            if (minutes > 0) {
                remainingTime.append(" ");
            }
            remainingTime.append(hours == 1 ? context.getString(R.string.hour) : context.getString(R.string.hours)).append(" ").append(hours);
        } else {
            remainingTime.append(hours).append(" ").append(hours == 1 ? context.getString(R.string.hour) : context.getString(R.string.hours));
            if (minutes > 0) {
                remainingTime.append(" ");
            }
        }
        return remainingTime.toString();
    }

    public String formatMinutes(int minutes, Context context) {
        StringBuilder remainingTime = new StringBuilder();
        if (ContextUtil.isRtl(context)) {
            remainingTime.append(minutes == 1 ? context.getString(R.string.min) : context.getString(R.string.mins)).append(" ").append(minutes);
        } else {
            remainingTime.append(minutes).append(" ").append(minutes == 1 ? context.getString(R.string.min) : context.getString(R.string.mins));
        }
        return remainingTime.toString();
    }
}
