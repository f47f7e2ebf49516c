/*
 * Shows a short rewind hint that counts repeated rewind steps in a burst. The first rewindStep of
 * a burst records the controller position as the start. Later steps cancel the pending hide, so
 * the burst continues as long as steps arrive within 500 ms of each other. Each step adds 10000 to
 * the amount shown, and once that amount reaches the start position the label is capped, a toast
 * appears and false is returned. When the steps stop, hideRunnable resets the counters, fades the
 * oval over 250 ms, stops the frame animation and then hides.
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

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.view.OvalOverlayLeftView;
import com.prisario.video.activity.VideoPlayActivity;

import helper.TimeFormatter;
import app.playback.VideoController;
import skin.Theme;
import util.ToastUtil;

/**
 * 视频快退提示
 *
 */
public class RewindOverlay extends BaseOverlay {
    private View rootView;
    private TextView timeText;
    private ImageView iconImage;
    private OvalOverlayLeftView ovalView;
    private AnimationDrawable animation;

    private int seekStep = 0;
    private long startPosition = 0;
    private boolean firstStep = true;

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);
    }
    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_rewind, null);
        timeText = rootView.findViewById(R.id.rewind_time_text);
        iconImage = rootView.findViewById(R.id.rewind_image);
        ovalView  =rootView.findViewById(R.id.oval_over_view);
        // 快退帧动画
        animation = (AnimationDrawable) iconImage.getBackground();
        return rootView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    public boolean rewindStep() {
        show();
        // The oval is made fully opaque again, because the previous hide left it faded to 0.1.
        ovalView.setAlpha(1f);
        if (firstStep) {
            firstStep = false;
            startPosition = VideoController.getInstance().getPosition();
        } else {
            if (hideRunnable != null) {
                rootView.removeCallbacks(hideRunnable);
            }
        }
        String text;
        seekStep++;
        boolean haveTime = true;
        // Example: start 25000. Step 1 shows -formatTime(10000), step 2 shows -formatTime(20000),
        // and step 3 (25000 - 30000 <= 0) shows -formatTime(25000), shows the toast and returns
        // false.
        if (startPosition - seekStep * 10000 <= 0) {
            text = "[-" + TimeFormatter.formatTime(startPosition) + "]";
            ToastUtil.show(activity, R.string.video_play_rewind_start);
            haveTime = false;
        } else {
            text = "[-" + TimeFormatter.formatTime(seekStep * 10000) + "]";
        }
        timeText.setText(text);
        if (animation != null) {
            animation.start();
        }
        // The hide is scheduled again after every step, so the hint disappears 500 ms after the
        // last step in the burst.
        rootView.postDelayed(hideRunnable, 500);
        return haveTime;
    }

    /**
     * The counters reset before the fade starts, so a step that arrives during the fade begins a
     * new burst with a fresh start position.
     */
    private Runnable hideRunnable =  new Runnable() {
        @Override
        public void run() {
            seekStep = 0;
            startPosition = 0;
            firstStep = true;
            ovalView.animate().alpha(0.1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (animation != null) {
                        animation.stop();
                    }
                    hide();
                }
            });
        }
    };

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean shouldInterceptTouch() {
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        return false;
    }
}
