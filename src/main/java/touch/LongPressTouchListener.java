package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener for step buttons: a tap steps once, and holding the button keeps stepping, once
 * per interval, until it is let go.
 */
public class LongPressTouchListener implements View.OnTouchListener {

    public interface OnFastForwardListener {
        /** One step on the touched view. */
        void onFastForward(View view);
    }

    /** How long the button is held before it starts repeating. */
    private static final long REPEAT_DELAY = 400;

    /**
     * Steps always run on the main thread, whichever thread creates the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final OnFastForwardListener listener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // A null view ends the chain, even for a run already under way when the button is let
            // go.
            if (touchedView != null) {
                listener.onFastForward(touchedView);
                handler.postDelayed(this, interval);
            }
        }
    };

    /**
     * @param interval the time between steps while held, in milliseconds
     */
    public LongPressTouchListener(long interval, OnFastForwardListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = v;
                v.setPressed(true);
                listener.onFastForward(v);
                // The first repeat waits 400 ms so a tap steps only once; after that, one step per
                // interval.
                handler.postDelayed(repeat, REPEAT_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedView = null;
                v.setPressed(false);
                // Drops the waiting repeat; clearing touchedView stops one already running.
                handler.removeCallbacks(repeat);
                return true;
            default:
                // Moves are consumed too, so the view keeps the gesture and gets ACTION_UP.
                return true;
        }
    }
}
