/*
 * Short-lived text tip for zoom changes, shown on a transparent background and returning false
 * from shouldInterceptTouch. showText displays any text at 36 sp and showZoomPercent a percentage
 * at 56 sp. Both restart a 500 ms hide timer by removing the previous posting of the shared
 * hideRunnable first.
 */
package app.video.overlay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import skin.Theme;

public class ZoomTipPanel extends BaseOverlay {
    private TextView zoomText;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ZoomTipPanel(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_zoom, null);
        zoomText = contentView.findViewById(R.id.tv_scale);
        return contentView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean shouldInterceptTouch() {
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        return false;
    }

    /**
     * Repeated calls within 500 ms cancel the earlier hide, so the tip stays up until 500 ms after
     * the last call.
     */
    public void showText(String text) {
        this.show();
        zoomText.setText(text);
        if (hideRunnable != null) {
            zoomText.removeCallbacks(hideRunnable);
        }
        zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        zoomText.postDelayed(hideRunnable, 500);
    }

    public void showZoomPercent(float zoomPercent) {
        this.show();
        // The factor is shown as a truncated percentage: 1.25 gives "125%" and 0.999 gives "99%".
        zoomText.setText((int)(zoomPercent * 100) + "%");
        if (hideRunnable != null) {
            zoomText.removeCallbacks(hideRunnable);
        }
        zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        zoomText.postDelayed(hideRunnable, 500);
    }
}
