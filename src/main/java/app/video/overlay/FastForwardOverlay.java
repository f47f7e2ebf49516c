/*
 * Transparent overlay that lets touches pass through and counts rapid forward presses into one
 * growing offset. Each advanceFastForward call shows the overlay, records the play position on the
 * first press of a burst, adds 10 s per press, shows the offset and returns whether the caller may
 * seek. A burst ends 600 ms after the last press: resetTask clears the counters, fades the oval
 * and hides the overlay. Reaching the item's duration shows the remaining time, shows a toast and
 * starts a fresh burst on the next press.
 */
package app.video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.playback.VideoController;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.video.activity.VideoPlayActivity;

import helper.TimeFormatter;

import skin.Theme;

import util.ToastUtil;

/**
 * 视频播放器 - 快进提示
 */
public class FastForwardOverlay extends BaseOverlay {

    private View rootView;
    private TextView timeText;
    private ImageView arrowImage;
    private OvalOverlayRightView ovalView;
    /**
     * Number of presses in the current burst; it multiplies the 10 s step.
     */
    private int stepCount = 0;
    /**
     * Play position taken at the first press of a burst; every offset is measured from it.
     */
    private long startPosition = 0;
    /**
     * True when the next press starts a new burst.
     */
    private boolean firstPress = true;
    private AnimationDrawable animation;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_fast_forward, null);
        timeText = rootView.findViewById(R.id.fast_forward_time_text);
        arrowImage = rootView.findViewById(R.id.fast_forward_image);
        ovalView = rootView.findViewById(R.id.oval_over_view);
        // The cast requires the arrow image's background to be an AnimationDrawable.
        animation = (AnimationDrawable) arrowImage.getBackground();
        return rootView;
    }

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
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    public boolean advanceFastForward() {
        show();
        // Restores full opacity after the fade that a previous reset left at 0.1.
        ovalView.setAlpha(1f);
        if (firstPress) {
            firstPress = false;
            startPosition = VideoController.getInstance().getPosition();
        } else {
            if (resetTask != null) {
                // Cancels the pending reset, so the burst continues instead of ending 600 ms after
                // the previous press.
                rootView.removeCallbacks(resetTask);
            }
        }
        stepCount++;
        String action;
        boolean canSeek = true;
        // Each step adds 10 s; with a start of 0 and a duration of 25 s, the third press (30 s)
        // reaches the end. A media item keeps its duration in its index.
        if (startPosition + 10000 * stepCount >= VideoController.getInstance().getCurrentItem().getDuration()) {
            // Shows the remaining time instead; for example, start 0 and duration 25 s give an
            // offset of 25 s.
            action = "[+" + TimeFormatter.formatTime(VideoController.getInstance().getCurrentItem().getDuration() - startPosition) + "]";
            ToastUtil.show(activity, R.string.video_play_fast_end);
            stepCount = 0;
            canSeek = false;
            // The next press reads a fresh start position.
            firstPress = true;
        } else {
            // For example, the third press shows an offset of 30 s.
            action = "[+" + TimeFormatter.formatTime(10000 * stepCount) + "]";
        }
        timeText.setText(action);
        if (animation != null) {
            animation.start();
        }
        // Posted on the root view; any press within 600 ms cancels it and posts it again.
        rootView.postDelayed(resetTask, 600);
        // False tells the caller not to seek past the end.
        return canSeek;
    }

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Counters are cleared before the fade, so a press during the fade starts a new burst.
            stepCount = 0;
            startPosition = 0;
            firstPress = true;
            // Fades the oval to 0.1 over 300 ms, then stops the arrow animation and detaches the
            // overlay.
            ovalView.animate().alpha(0.1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (FastForwardOverlay.this.animation != null) {
                        FastForwardOverlay.this.animation.stop();
                    }
                    hide();
                }
            });
        }
    };
}
