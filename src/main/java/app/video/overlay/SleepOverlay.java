/*
 * A full black overlay that any tap dismisses. When it is dismissed while showing, a toast reports
 * that the sleep state has ended; calling hide() while it is not showing does nothing extra.
 */
package app.video.overlay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import skin.Theme;
import util.ToastUtil;

/**
 * 视频播放定时
 *
 */
public class SleepOverlay extends BaseOverlay implements View.OnClickListener {
    public SleepOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_sleep, null);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void hide() {
        // The toast is shown only if the overlay was showing, so repeated or early hide() calls
        // stay silent.
        if (isShowing()) {
            ToastUtil.show(activity, R.string.sleep_close);
        }
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.BLACK);
    }

    @Override
    protected boolean shouldInterceptTouch() {
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        return false;
    }

    @Override
    public void onClick(View v) {
        hide();
    }
}
