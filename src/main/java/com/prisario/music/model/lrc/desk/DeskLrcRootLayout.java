package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the desktop lyric window. The back key, and a touch outside the window when the window
 * asks for those, end the user's work with the bar; the listener then hides its controls.
 */
public class DeskLrcRootLayout extends FrameLayout {

    public interface OnActionListener {
        void onTouchCancel(View v);
    }

    private OnActionListener actionListener;

    public DeskLrcRootLayout(Context context) {
        this(context, null);
    }

    public DeskLrcRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of back are consumed, so nothing else acts on back. Only a
        // completed, uncanceled up is reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && actionListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                actionListener.onTouchCancel(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is consumed here and never reaches the children.
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            if (actionListener != null) {
                actionListener.onTouchCancel(this);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
