/*
 * Shows a message view on top of an activity's content frame and removes it again after a delay.
 * show cancels any pending removal and adds the view once. scheduleHide arms removal after 1000
 * ms, and the shown flag tracks whether the view is attached.
 */
package app.widget2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import util.MainHandler;

public class CenterToast {
    private ViewGroup container;
    private View toastView;
    private TextView messageView;

    public CenterToast(Activity activity) {
        // Views are looked up and inflated once; the same toast view is added and removed each
        // time.
        container = activity.findViewById(android.R.id.content);
        toastView = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
        messageView = toastView.findViewById(android.R.id.message);
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    private boolean shown = false;

    /**
     * Clears the shown flag after removal so the next show adds the view again. Exceptions are
     * printed, not rethrown.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            try {
                container.removeView(toastView);
                shown = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Removing the earlier callback first means repeated calls push the hide back: each call
     * restarts the one-second wait.
     */
    public void scheduleHide() {
        MainHandler.getInstance().removeCallbacks(hideTask);
        MainHandler.getInstance().postDelayed(hideTask, 1000L);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void show() {
        // A pending hide is cancelled so a toast shown again stays up. The flag stops the same
        // view from being added twice.
        MainHandler.getInstance().removeCallbacks(hideTask);
        if (!shown) {
            container.addView(toastView);
            shown = true;
        }
    }

}
