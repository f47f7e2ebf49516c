/*
 * Shows a short text message in an overlay window at the bottom centre of the screen. One TextView
 * is added on the first call, then reused, and it is removed three seconds after the last show
 * call. Hiding runs through a main-looper handler message.
 */
package app.player4;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import util.DensityUtil;
import util.SdkVersion;

public final class ToastHelper {

    private final Context context;
    private final WindowManager windowManager;
    private TextView textView;
    private final Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The null check makes a late message harmless, and clearing the field lets the next
            // show add a new view.
            if (textView != null) {
                windowManager.removeView(textView);
                textView = null;
            }
        }
    };

    public ToastHelper(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public void show(int resId) {
        // Dropping the pending hide before scheduling a new one restarts the three-second
        // countdown, so rapid calls keep one view up until three seconds after the last call.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000L);
        if (textView == null) {
            textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.shape_toast);
            textView.setTextColor(Color.BLACK);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Android O and later require the overlay window type; earlier versions use
            // TYPE_PHONE.
            if (SdkVersion.isAtLeastO()) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            lp.format = PixelFormat.RGBA_8888;
            // The window neither takes focus nor blocks touches outside its bounds.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Lifts the message 48 dp above the bottom edge.
            lp.y = DensityUtil.dp2px(context, 48);

            windowManager.addView(textView, lp);
        }
        textView.setText(resId);
    }
}
