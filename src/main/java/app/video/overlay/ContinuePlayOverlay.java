/*
 * Transparent, touch-consuming overlay that offers to restart the current video from the
 * beginning. Showing schedules an auto-hide after 3 s on the main handler, and hide removes that
 * pending callback. Any click, on the start-over text or the outside area, hides the overlay, and
 * start over first seeks to position 0. The panel's bottom margin is twice the navigation bar
 * height in portrait and zero in landscape, and it is recomputed on configuration change.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.VideoController;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import common.NavBarUtil;

import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.MainHandler;

/**
 * 视频播放器 - 续播条目
 *
 */
public class ContinuePlayOverlay extends BaseOverlay implements View.OnClickListener {

    private LinearLayout continuePanel;


    public ContinuePlayOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public void show() {
        super.show();
        // Auto-hides after 3 s. show does not remove an earlier callback, so repeated shows queue
        // more than one.
        MainHandler.getInstance().postDelayed(hideRunnable, 3000);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_continue_play, null);
        TextView tvStartOver = view.findViewById(R.id.tv_start_over);
        // The theme color is applied once when the view is built; applyTheme returns false and
        // does not recolor it.
        tvStartOver.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        view.findViewById(R.id.continue_play_outside).setOnClickListener(this);
        continuePanel = view.findViewById(R.id.layout_continue_play);
        updateBottomMargin(continuePanel);
        tvStartOver.setOnClickListener(this);
        return view;
    }

    /**
     * A single shared instance, so removeCallbacks in hide finds every queued post of it.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        super.hide();
        // Removing the callback clears every pending post of this runnable, including extras
        // queued by repeated shows.
        MainHandler.getInstance().removeCallbacks(hideRunnable);
    }


    @Override
    protected Drawable createBackground() {
        int radius = DensityUtil.dp2px(activity, 4);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(radius);
        return drawable;
    }


    @Override
    protected boolean shouldInterceptTouch() {
        return true;
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_over:
                // Seeks the current video back to its start before the shared hide below.
                VideoController.getInstance().seekTo(0, true);
                break;
        }
        // Runs for every click, so tapping the outside area just dismisses the overlay.
        hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (continuePanel != null) {
            updateBottomMargin(continuePanel);
        }
    }

    public void updateBottomMargin(LinearLayout continuePanel) {
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The cast requires the panel's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) continuePanel.getLayoutParams();
        // For example, a 48 px navigation bar gives a 96 px margin in portrait.
        params.bottomMargin = isPortrait ? NavBarUtil.getNavBarHeight(activity) * 2 : 0;
        continuePanel.setLayoutParams(params);
    }
}
