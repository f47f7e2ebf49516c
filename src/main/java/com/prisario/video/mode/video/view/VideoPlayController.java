package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import app.playback.VideoController;
import app.video.overlay.ContinuePlayOverlay;
import app.video.overlay.SleepOverlay;
import settings.SettingsManager;
import util.DensityUtil;

/**
 * The on-screen controls of the video player. A tap on the surface overlay shows or hides the
 * controls (a play/pause button in the overlay view) and the display view's progress line; the
 * controls hide again after 3 s. The A-B view shows while an A-B loop is on. It also holds the
 * player's helpers: window brightness, volume keys, the sleep-timer countdown and black-out, and
 * the continue-or-start-over prompt.
 */
public class VideoPlayController implements View.OnClickListener {

    private static final long HIDE_DELAY_MS = 3000L;

    private final VideoPlayActivity activity;
    private final FrameLayout overlayView;
    private final FrameLayout displayView;
    private final FrameLayout abView;
    private final FrameLayout surfaceOverlayView;
    private final AudioManager audioManager;

    private final TextView progressText;
    private final TextView timerText;
    private final TextView abText;
    private final ImageView playButton;

    private final ContinuePlayOverlay continuePlayOverlay;
    private final SleepOverlay sleepOverlay;

    private boolean controlsVisible;
    private boolean resumed;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            if (resumed && controlsVisible) {
                displayView.postDelayed(this, 1000L);
            }
        }
    };

    public VideoPlayController(VideoPlayActivity activity, FrameLayout overlayView, FrameLayout displayView,
            FrameLayout abView, FrameLayout surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        this.displayView = displayView;
        this.abView = abView;
        this.surfaceOverlayView = surfaceOverlayView;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int margin = DensityUtil.dp2px(activity, 16);

        progressText = createText(activity);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        progressParams.setMargins(margin, margin, margin, margin);
        displayView.addView(progressText, progressParams);

        timerText = createText(activity);
        FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        timerParams.setMargins(margin, margin, margin, margin);
        displayView.addView(timerText, timerParams);
        timerText.setVisibility(View.GONE);

        abText = createText(activity);
        FrameLayout.LayoutParams abParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        abParams.setMargins(margin, margin, margin, margin);
        abView.addView(abText, abParams);
        abView.setVisibility(View.GONE);

        playButton = new ImageView(activity);
        int size = DensityUtil.dp2px(activity, 64);
        overlayView.addView(playButton, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        playButton.setOnClickListener(this);

        surfaceOverlayView.setOnClickListener(this);
        continuePlayOverlay = new ContinuePlayOverlay(activity);
        sleepOverlay = new SleepOverlay(activity);
        applyControlsVisibility();
    }

    private static TextView createText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        return text;
    }

    /** Starts the progress updates; the activity calls it once its views are set up. */
    public void resumeHelpers() {
        resumed = true;
        refreshProgress();
        updateTimer();
        if (controlsVisible) {
            displayView.removeCallbacks(progressTask);
            displayView.post(progressTask);
        }
    }

    /** Stops every pending update; the activity calls it as it is destroyed. */
    public void pauseHelpers() {
        resumed = false;
        displayView.removeCallbacks(progressTask);
        overlayView.removeCallbacks(hideTask);
        continuePlayOverlay.hide();
    }

    /**
     * Sets the window brightness (0..1, or a negative value for the system's); it is saved while
     * the brightness is remembered.
     */
    public void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
        if (SettingsManager.getInstance().isSaveBrightness()) {
            SettingsManager.getInstance().setBrightness(brightness);
        }
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        applyControlsVisibility();
        overlayView.removeCallbacks(hideTask);
        displayView.removeCallbacks(progressTask);
        if (visible) {
            overlayView.postDelayed(hideTask, HIDE_DELAY_MS);
            if (resumed) {
                displayView.post(progressTask);
            }
        }
    }

    private void applyControlsVisibility() {
        int visibility = controlsVisible ? View.VISIBLE : View.GONE;
        playButton.setVisibility(visibility);
        progressText.setVisibility(visibility);
        updatePlayButton();
    }

    private void updatePlayButton() {
        playButton.setImageResource(VideoController.getInstance().isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * The display mode has changed; showControls briefly shows the controls as feedback.
     */
    public void onDisplayModeChanged(int mode, boolean showControls) {
        if (showControls) {
            setControlsVisible(true);
        }
    }

    public void hideOverlay() {
        setControlsVisible(false);
    }

    /** Shows the play position against the duration, the play state and the A-B loop state. */
    public void refreshProgress() {
        VideoController controller = VideoController.getInstance();
        MediaItem item = controller.getCurrentItem();
        // A media item keeps its duration, in ms, in its index.
        long duration = item != null ? item.getIndex() : 0;
        long position = controller.getPlayMode();
        progressText.setText(DateUtils.formatElapsedTime(position / 1000L) + " / "
                + DateUtils.formatElapsedTime(duration / 1000L));
        if (controller.isAbLoopEnabled()) {
            abView.setVisibility(View.VISIBLE);
            abText.setText("A " + DateUtils.formatElapsedTime(controller.getAbLoopStart() / 1000L) + " - B");
        } else {
            abView.setVisibility(View.GONE);
        }
        updatePlayButton();
    }

    /** The sleep timer has run out: the screen is blacked out until it is tapped. */
    public void onTimerFinished() {
        setControlsVisible(false);
        sleepOverlay.show2();
    }

    /** Shows the sleep timer's remaining time while it runs, from the activity's last tick. */
    public void updateTimer() {
        int status = activity.getLastStatus();
        // Status 0 is idle and 3 finished; in between the timer counts down.
        if (status == 0 || status == 3) {
            timerText.setVisibility(View.GONE);
        } else {
            timerText.setVisibility(View.VISIBLE);
            timerText.setText(DateUtils.formatElapsedTime(activity.getLastPosition() / 1000L));
        }
    }

    /** True when back was consumed: it first closes an open prompt, then the controls. */
    public boolean handleBackPressed() {
        if (continuePlayOverlay.isShowing()) {
            continuePlayOverlay.hide();
            return true;
        }
        if (sleepOverlay.isShowing()) {
            sleepOverlay.hide();
            return true;
        }
        if (controlsVisible) {
            setControlsVisible(false);
            return true;
        }
        return false;
    }

    public void onConfigChanged(Configuration config) {
        continuePlayOverlay.onConfigurationChanged(config);
        sleepOverlay.onConfigurationChanged(config);
        refreshProgress();
    }

    /** Steps the media volume up or down, with the system volume panel as feedback. */
    public void adjustVolume(boolean up) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /** The item resumes from a saved position: offer to continue or start over. */
    public void onFirstPrepared() {
        continuePlayOverlay.show2();
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            VideoController.getInstance().togglePlayPause();
            updatePlayButton();
            setControlsVisible(true);
        } else if (v == surfaceOverlayView) {
            setControlsVisible(!controlsVisible);
        }
    }
}
