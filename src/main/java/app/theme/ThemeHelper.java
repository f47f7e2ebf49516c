package app.theme;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The clock-time picker of the sleep dialog: the user picks the time at which playback stops.
 */
public class ThemeHelper {
    private final TimePicker timePicker;

    public ThemeHelper(Context context) {
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Starts half an hour from now.
        Calendar start = Calendar.getInstance();
        // Calendar.add carries into the hour and day, e.g. 23:45 becomes 00:15.
        start.add(Calendar.MINUTE, 30);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
    }

    public View getView() {
        return timePicker;
    }

    /**
     * The next moment the picked time comes round: today, or tomorrow if it has passed.
     */
    public long getEndTimeMillis() {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        end.set(Calendar.MINUTE, timePicker.getMinute());
        // Seconds and milliseconds are zeroed so the stop falls on the picked minute.
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Uses <=, so picking the current minute means tomorrow: at 14:20:30, 14:20 gives 14:20
        // the next day.
        if (end.getTimeInMillis() <= System.currentTimeMillis()) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return end.getTimeInMillis();
    }
}
