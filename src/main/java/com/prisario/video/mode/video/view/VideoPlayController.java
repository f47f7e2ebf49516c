package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.gesture.GeometryUtils;
import app.gesture.RotateGestureDetector;
import app.playback.VideoController;
import app.storage.VideoPlayUtils;
import app.video.list.PlayerMenuFragment;
import app.video.overlay.BaseOverlay;
import app.video.overlay.BrightnessOverlay;
import app.video.overlay.CaptureOverlay;
import app.video.overlay.ContinuePlayOverlay;
import app.video.overlay.FastForwardOverlay;
import app.video.overlay.FramePreview;
import app.video.overlay.QueueOverlay;
import app.video.overlay.RewindOverlay;
import app.video.overlay.SleepOverlay;
import app.video.overlay.SpeedOverlay;
import app.video.overlay.SubtitleSettingPanel;
import app.video.overlay.VolumeTipPanel;
import app.video.overlay.ZoomTipPanel;
import common.MediaSourceHelper;
import executor.BackgroundExecutor;
import helper.TimeFormatter;
import permission.FloatWindowPermission;
import settings.SettingsManager;
import skin.ThemeManager;
import util.DensityUtil;
import util.DrawableUtils;
import util.Logger;
import util.MainHandler;
import util.ToastUtil;

/**
 * The on-screen controls of the video player, looked up in the player's layout: a top bar (title,
 * floating window, screenshot, subtitle panel, the player menu), a bottom bar (seek bar with the
 * frame preview, speed, previous, play/pause, next, the queue) and the A-B loop bar. A tap on the
 * surface shows or hides them; they hide again after 3 s. Swipes on the surface set the brightness
 * (left half), the volume (right half) or seek (sideways); a double tap skips 10 s forward (right
 * half) or back (left half); two fingers zoom the picture. Each shows its overlay. It also holds the
 * player's helpers: window brightness, volume keys, the sleep-timer countdown and black-out, and
 * the continue-or-start-over prompt.
 */
public class VideoPlayController implements View.OnClickListener, SeekBar.SeekBarListener,
        RotateGestureDetector.OnRotateListener {

    /**
     * The controls hide this long after they were shown or last used. Dragging the seek bar holds
     * the countdown.
     */
    private static final long HIDE_DELAY_MS = 3000L;
    /** A swipe across the whole width seeks this far. */
    private static final int SEEK_SPAN_MS = 120000;
    /**
     * The skip per double tap. The pinch zoom is held between MIN_ZOOM and MAX_ZOOM.
     */
    private static final int SKIP_MS = 10000;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 3f;
    /**
     * Request code sent with the floating-window permission request.
     */
    private static final int FLOAT_REQUEST = 10119;

    /**
     * The kind of gesture under way. It is chosen at the first scroll, or by a second finger, and
     * kept until the finger is lifted.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_VOLUME = 3;
    private static final int GESTURE_ZOOM = 4;

    private final VideoPlayActivity activity;
    private final FrameLayout displayView;
    private final View abView;
    private final View surfaceOverlayView;

    private final View topBar;
    private final View bottomBar;
    private final TextView titleText;
    private final TextView positionText;
    private final TextView durationText;
    private final TextView timerText;
    private final TextView speedText;
    private final TextView abText;
    private final ImageView playButton;
    private final SeekBar seekBar;

    private final ContinuePlayOverlay continuePlayOverlay;
    private final SleepOverlay sleepOverlay;
    private final BrightnessOverlay brightnessOverlay;
    private final VolumeTipPanel volumeTipPanel;
    private final FastForwardOverlay fastForwardOverlay;
    private final RewindOverlay rewindOverlay;
    private final ZoomTipPanel zoomTipPanel;
    private final FramePreview framePreview;
    private final SpeedOverlay speedOverlay;
    private final QueueOverlay queueOverlay;
    private final CaptureOverlay captureOverlay;
    private final SubtitleSettingPanel subtitlePanel;
    /** The overlays that take the screen until closed; back closes the one shown. */
    private final BaseOverlay[] panels;

    private final GestureDetector gestureDetector;
    private final RotateGestureDetector rotateDetector;
    /**
     * The event being handled, kept so onRotate, called from inside rotateDetector, can read the
     * finger positions.
     */
    private MotionEvent currentEvent;
    private int gesture;
    private int seekStart;
    private int seekTarget;
    /**
     * Vertical movement not yet turned into a volume step; the rest carries over between scroll
     * events.
     */
    private float volumeDistance;
    private float pinchSpan;
    /**
     * pinchScale is the scale when two fingers came down; zoom is the scale they have set so far.
     */
    private float pinchScale;
    private float zoom;

    private boolean controlsVisible;
    private boolean resumed;
    private boolean tracking;
    /** The A point is set and B not yet. */
    private boolean abStartSet;
    /** The position whose frame the preview asked for last, or -1 while none is asked for. */
    private volatile int frameRequest = -1;

    /**
     * Posted on topBar, while progressTask is posted on displayView; each is removed through the
     * view it was posted on.
     */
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
            // The task posts itself again each second only while resumed with the controls shown.
            // Otherwise the chain stops, and setControlsVisible or resumeHelpers starts it again.
            if (resumed && controlsVisible) {
                displayView.postDelayed(this, 1000L);
            }
        }
    };

    public VideoPlayController(VideoPlayActivity activity, FrameLayout overlayView, FrameLayout displayView,
            View abView, View surfaceOverlayView) {
        this.activity = activity;
        this.displayView = displayView;
        this.abView = abView;
        this.surfaceOverlayView = surfaceOverlayView;

        topBar = activity.findViewById(R.id.video_controls_top);
        bottomBar = activity.findViewById(R.id.video_controls_bottom);
        titleText = activity.findViewById(R.id.video_controls_title);
        positionText = activity.findViewById(R.id.video_controls_position);
        durationText = activity.findViewById(R.id.video_controls_duration);
        timerText = activity.findViewById(R.id.video_controls_timer);
        speedText = activity.findViewById(R.id.video_controls_speed);
        abText = activity.findViewById(R.id.video_ab_text);
        playButton = activity.findViewById(R.id.video_controls_play);
        seekBar = activity.findViewById(R.id.video_controls_seekbar);
        seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), DensityUtil.dp2px(activity, 2)));
        seekBar.setThumb(ContextCompat.getDrawable(activity, R.drawable.video_play_seekbar_thumb));
        seekBar.setOnSeekBarChangeListener(this);
        int[] buttons = {R.id.video_controls_float, R.id.video_controls_capture, R.id.video_controls_subtitle,
                R.id.video_controls_more, R.id.video_controls_speed, R.id.video_controls_previous,
                R.id.video_controls_play, R.id.video_controls_next, R.id.video_controls_queue,
                R.id.video_ab_start, R.id.video_ab_end};
        for (int id : buttons) {
            activity.findViewById(id).setOnClickListener(this);
        }

        continuePlayOverlay = new ContinuePlayOverlay(activity);
        sleepOverlay = new SleepOverlay(activity);
        brightnessOverlay = new BrightnessOverlay(activity);
        volumeTipPanel = new VolumeTipPanel(activity);
        fastForwardOverlay = new FastForwardOverlay(activity);
        rewindOverlay = new RewindOverlay(activity);
        zoomTipPanel = new ZoomTipPanel(activity);
        framePreview = new FramePreview(activity);
        speedOverlay = new SpeedOverlay(activity);
        queueOverlay = new QueueOverlay(activity);
        captureOverlay = new CaptureOverlay(activity);
        subtitlePanel = new SubtitleSettingPanel(activity);
        panels = new BaseOverlay[]{continuePlayOverlay, sleepOverlay, speedOverlay, queueOverlay, captureOverlay,
                subtitlePanel};

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setControlsVisible(!controlsVisible);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap(e.getX());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
                // A scroll with no down event is ignored.
                if (down != null) {
                    scroll(down, e, distanceY);
                }
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(this);
        surfaceOverlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(event);
            }
        });
        // controlsVisible starts false, so the bars start hidden.
        applyControlsVisibility();
    }

    /** Starts the progress updates and the overlays' event hooks; the activity calls it once its views are set up. */
    public void resumeHelpers() {
        resumed = true;
        queueOverlay.onResume();
        subtitlePanel.onResume();
        refreshProgress();
        updateTimer();
        if (controlsVisible) {
            // Removed first so only one progress chain runs.
            displayView.removeCallbacks(progressTask);
            displayView.post(progressTask);
        }
    }

    /** Stops every pending update; the activity calls it as it is destroyed. */
    public void pauseHelpers() {
        resumed = false;
        // Makes a running frame-preview loop stop after the frame it is reading.
        frameRequest = -1;
        displayView.removeCallbacks(progressTask);
        topBar.removeCallbacks(hideTask);
        continuePlayOverlay.hide();
        queueOverlay.onDestroy();
        subtitlePanel.onDestroy();
    }

    /**
     * Sets the window brightness (0..1, or a negative value for the system's); it is saved while
     * the brightness is remembered.
     */
    public void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
        // The window gets the brightness either way; it is saved only while the save-brightness
        // setting is on.
        if (SettingsManager.getInstance().isSaveBrightness()) {
            SettingsManager.getInstance().setBrightness(brightness);
        }
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        applyControlsVisibility();
        // Every call restarts the hide countdown and the progress chain, so showing again counts 3
        // s from now.
        topBar.removeCallbacks(hideTask);
        displayView.removeCallbacks(progressTask);
        if (visible) {
            refreshProgress();
            scheduleHide();
            if (resumed) {
                displayView.post(progressTask);
            }
        }
    }

    private void scheduleHide() {
        topBar.removeCallbacks(hideTask);
        // No countdown while the seek bar is dragged; onStopTrackingTouch schedules it again.
        if (!tracking) {
            topBar.postDelayed(hideTask, HIDE_DELAY_MS);
        }
    }

    private void applyControlsVisibility() {
        int visibility = controlsVisible ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        updateAbView();
        playButton.setSelected(VideoController.getInstance().isPlaying());
    }

    /**
     * The display mode has changed; showControls briefly shows the controls as feedback.
     */
    public void onDisplayModeChanged(int mode, boolean showControls) {
        if (showControls) {
            setControlsVisible(true);
        }
    }

    /** The menu's Subtitles item: the controls give way to the subtitle panel. */
    public void hideOverlay() {
        showPanel(subtitlePanel);
    }

    /** Shows the title, the play position against the duration, the speed and the play state. */
    public void refreshProgress() {
        VideoController controller = VideoController.getInstance();
        MediaItem item = controller.getCurrentItem();
        int duration = item != null ? item.getDuration() : 0;
        int position = controller.getPosition();
        titleText.setText(item != null ? VideoPlayUtils.getDisplayName(item) : null);
        durationText.setText(TimeFormatter.formatTime(duration));
        if (!tracking) {
            // The bar and position text are left alone while the user drags the thumb. A max of at
            // least 1 keeps the bar valid for an item with no duration.
            seekBar.setMax(Math.max(duration, 1));
            seekBar.setProgress(position);
            positionText.setText(TimeFormatter.formatTime(position));
        }
        speedText.setText(controller.getSpeed() + "X");
        playButton.setSelected(controller.isPlaying());
        updateAbView();
    }

    /** The A-B bar shows with the controls, and alone while a loop is set. */
    private void updateAbView() {
        VideoController controller = VideoController.getInstance();
        boolean looping = controller.isAbLoopEnabled();
        // Shown with the controls, or alone while a loop runs or only A is set.
        abView.setVisibility(controlsVisible || looping || abStartSet ? View.VISIBLE : View.GONE);
        if (!looping && !abStartSet) {
            abText.setText(R.string.video_player_ab_repeat);
        } else {
            // Shows "A - B" while looping and "A - " while only A is set.
            abText.setText(TimeFormatter.formatTime(controller.getAbLoopStart()) + " - "
                    + (looping ? TimeFormatter.formatTime(controller.getAbLoopEnd()) : ""));
        }
    }

    /** A marks where the loop starts; B, after it, where it ends, and the loop begins. */
    private void setAbPoint(boolean start) {
        VideoController controller = VideoController.getInstance();
        int position = controller.getPosition();
        if (start) {
            // A new A turns off any running loop, so the old end is not used with the new start.
            controller.setAbLoopEnabled(false);
            controller.setAbLoopStart(position);
            abStartSet = true;
        } else if (abStartSet && position > controller.getAbLoopStart()) {
            controller.setAbLoopEnd(position);
            controller.setAbLoopEnabled(true);
            abStartSet = false;
        }
        updateAbView();
        // Using the A-B bar restarts the hide countdown.
        scheduleHide();
    }

    /** The sleep timer has run out: the screen is blacked out until it is tapped. */
    public void onTimerFinished() {
        setControlsVisible(false);
        sleepOverlay.show();
    }

    /** Shows the sleep timer's remaining time while it runs, from the activity's last tick. */
    public void updateTimer() {
        int status = activity.getLastStatus();
        // Status 0 is idle and 3 finished; in between the timer counts down.
        if (status == 0 || status == 3) {
            timerText.setVisibility(View.GONE);
        } else {
            timerText.setVisibility(View.VISIBLE);
            // The last position is in ms: 95000 shows as 01:35.
            timerText.setText(DateUtils.formatElapsedTime(activity.getLastPosition() / 1000L));
        }
    }

    /** True when back was consumed: it first closes an open panel or prompt, then the controls. */
    public boolean handleBackPressed() {
        // Panels are tried in array order, so the continue prompt closes before any other panel
        // shown.
        for (BaseOverlay panel : panels) {
            if (panel.isShowing()) {
                panel.hide();
                return true;
            }
        }
        if (controlsVisible) {
            setControlsVisible(false);
            return true;
        }
        return false;
    }

    public void onConfigChanged(Configuration config) {
        for (BaseOverlay panel : panels) {
            panel.onConfigurationChanged(config);
        }
        refreshProgress();
    }

    /** Steps the media volume up or down, with the volume tip as feedback. */
    public void adjustVolume(boolean up) {
        volumeTipPanel.adjustVolume(up);
    }

    /** The item resumes from a saved position: offer to continue or start over. */
    public void onFirstPrepared() {
        continuePlayOverlay.show();
    }

    /** Opens a panel in place of the controls. */
    private void showPanel(BaseOverlay panel) {
        setControlsVisible(false);
        panel.show();
    }

    @Override
    public void onClick(View v) {
        VideoController controller = VideoController.getInstance();
        int id = v.getId();
        if (id == R.id.video_controls_play) {
            controller.togglePlayPause();
            playButton.setSelected(controller.isPlaying());
            setControlsVisible(true);
        } else if (id == R.id.video_controls_previous || id == R.id.video_controls_next) {
            boolean next = id == R.id.video_controls_next;
            // With one item or none there is nowhere to go, so a tip shows instead; the controls
            // are shown again either way.
            if (controller.getQueueSize() <= 1) {
                ToastUtil.show(activity, next ? R.string.video_player_next_no_more_tips
                        : R.string.video_player_previous_no_more_tips);
            } else if (next) {
                controller.playNext();
            } else {
                controller.playPrevious();
            }
            setControlsVisible(true);
        } else if (id == R.id.video_controls_speed) {
            showPanel(speedOverlay);
        } else if (id == R.id.video_controls_queue) {
            showPanel(queueOverlay);
        } else if (id == R.id.video_controls_subtitle) {
            showPanel(subtitlePanel);
        } else if (id == R.id.video_controls_capture) {
            capture();
        } else if (id == R.id.video_controls_more) {
            setControlsVisible(false);
            activity.showFragment(new PlayerMenuFragment(), true);
        } else if (id == R.id.video_controls_float) {
            showFloating();
        } else if (id == R.id.video_ab_start || id == R.id.video_ab_end) {
            setAbPoint(id == R.id.video_ab_start);
        }
    }

    /** Plays on in the floating window, once the overlay permission is given (request 10119). */
    private void showFloating() {
        if (FloatWindowPermission.hasPermission(activity)) {
            VideoController.getInstance().showFloating();
        } else {
            FloatWindowPermission.requestPermission(activity,
                    activity.getString(R.string.video_float_window_permission_tip), FLOAT_REQUEST);
        }
    }

    /**
     * Shows the picture on screen in the capture overlay, to save or share; while the screen has
     * none to give, the video's frame at the play position.
     */
    private void capture() {
        setControlsVisible(false);
        // getBitmap gives null while the texture is not available. The frame is then read from the
        // file off the main thread.
        Bitmap shown = activity.getTextureView().getBitmap();
        if (shown != null) {
            captureOverlay.showCapture(shown);
            return;
        }
        // Item and position are taken now, on the main thread, so the frame matches the moment of
        // the tap.
        final MediaItem item = VideoController.getInstance().getCurrentItem();
        final int position = VideoController.getInstance().getPosition();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = frameAt(item, position);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once pauseHelpers has run.
                        if (resumed) {
                            captureOverlay.showCapture(frame);
                        }
                    }
                });
            }
        });
    }

    /** The video's frame nearest to position (ms), or null when it cannot be read. */
    private static Bitmap frameAt(MediaItem item, int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaSourceHelper.setDataSource(retriever, item);
            // getFrameAtTime takes microseconds: 2500 ms is 2500000 us. OPTION_CLOSEST_SYNC picks
            // the nearest sync frame, which can be some way from position.
            return retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Logger.error("VideoPlayController", e);
            return null;
        } finally {
            try {
                // A failing release is ignored, so it doesn't replace the frame already returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Asks for the preview's frame at position; only the last asked one is read and shown. */
    private void requestFrame(final MediaItem item, int position) {
        // At most one worker runs. While it reads a frame, new requests only overwrite
        // frameRequest; when the frame is done, the worker takes the latest request, so positions
        // dragged past in between are skipped. frameRequest is volatile because both threads use
        // it.
        boolean idle = frameRequest < 0;
        frameRequest = position;
        if (!idle) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int asked = frameRequest;
                while (asked >= 0) {
                    final Bitmap frame = frameAt(item, asked);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            framePreview.setFrame(frame);
                        }
                    });
                    int next = frameRequest;
                    if (next == asked) {
                        // -1 marks the worker done, so the next request starts a new one.
                        frameRequest = -1;
                        return;
                    }
                    asked = next;
                }
            }
        });
    }

    private void startPreview(int position) {
        framePreview.show();
        framePreview.resetTranslation();
        framePreview.updateProgress(VideoController.getInstance().getCurrentItem(), position);
    }

    private void movePreview(int position, float x) {
        MediaItem item = VideoController.getInstance().getCurrentItem();
        framePreview.updateProgress(item, position);
        framePreview.moveIndicator(x);
        requestFrame(item, position);
    }

    private void endPreview() {
        frameRequest = -1;
        framePreview.hide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
        // No hiding while the thumb is dragged.
        topBar.removeCallbacks(hideTask);
        startPreview(bar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            positionText.setText(TimeFormatter.formatTime(progress));
            // The preview follows the thumb: a bar with left 40 px and width 1000 px, at progress
            // 30000 of 120000, gives x = 290.
            float x = bar.getLeft() + bar.getWidth() * (progress / (float) Math.max(bar.getMax(), 1));
            movePreview(progress, x);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        endPreview();
        VideoController.getInstance().seekTo(bar.getProgress(), true);
        scheduleHide();
    }

    private boolean onSurfaceTouch(MotionEvent event) {
        currentEvent = event;
        // The rotate detector sees every event before the gesture state changes below. On the
        // second finger's down the gesture is not yet GESTURE_ZOOM, so zooming starts with the
        // next move.
        rotateDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Each new touch starts with no gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            gesture = GESTURE_NONE;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            // A seek already under way is applied now, and the brightness tip is hidden.
            endGesture();
            // The one-finger gestures end here; two fingers zoom until they are lifted.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            gesture = GESTURE_ZOOM;
            pinchSpan = span(event);
            // The pinch scales from the picture's current scale.
            pinchScale = activity.getScaleFactor();
            zoom = pinchScale;
        }
        // While zooming, the one-finger detector gets nothing until the fingers are lifted.
        if (gesture != GESTURE_ZOOM) {
            gestureDetector.onTouchEvent(event);
        }
        // Lifting the last finger ends any gesture: a seek is applied, and a zoom is stored with
        // setScaleFactor.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
            gesture = GESTURE_NONE;
        }
        return true;
    }

    /** The distance between the first two fingers. */
    private static float span(MotionEvent event) {
        float x = event.getX(1);
        float y = event.getY(1);
        return GeometryUtils.getSideLengths(new float[]{event.getX(0), event.getY(0), x, y, x, y})[0];
    }

    /** Two fingers move: the picture follows the change of their distance. */
    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        MotionEvent event = currentEvent;
        // A start span of zero would divide by zero.
        if (gesture != GESTURE_ZOOM || event == null || event.getPointerCount() < 2 || pinchSpan <= 0) {
            return false;
        }
        // Scale follows the ratio of the spans: a start of 200 px at scale 1, now 300 px, gives
        // 1.5, held to 0.5..3.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, pinchScale * span(event) / pinchSpan));
        activity.applyScale(zoom);
        zoomTipPanel.showZoomPercent(zoom);
        return true;
    }

    private void scroll(MotionEvent down, MotionEvent event, float distanceY) {
        // At least 1, so a view not yet laid out does not divide by zero.
        int width = Math.max(surfaceOverlayView.getWidth(), 1);
        int height = Math.max(surfaceOverlayView.getHeight(), 1);
        float dx = event.getX() - down.getX();
        float dy = event.getY() - down.getY();
        if (gesture == GESTURE_NONE) {
            // The first scroll decides. More sideways than up or down seeks; otherwise the half
            // where the finger went down picks brightness (left) or volume (right).
            if (Math.abs(dx) > Math.abs(dy)) {
                gesture = GESTURE_SEEK;
                // Seeks count from the position when the swipe began.
                seekStart = VideoController.getInstance().getPosition();
                startPreview(seekStart);
            } else {
                gesture = down.getX() < width / 2f ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                volumeDistance = 0;
            }
        }
        if (gesture == GESTURE_SEEK) {
            int duration = VideoController.getInstance().getCurrentItem().getDuration();
            // Width 1080 and dx 270, a quarter of it, add 30000 ms. The target is held between 0
            // and the duration.
            seekTarget = Math.max(0, Math.min(duration, seekStart + (int) (dx / width * SEEK_SPAN_MS)));
            // The seek is only previewed here; endGesture applies it when the finger lifts.
            movePreview(seekTarget, event.getX());
        } else if (gesture == GESTURE_BRIGHTNESS) {
            // Moving up (a positive distance) brightens; the full height spans the whole range.
            brightnessOverlay.adjustBrightness(distanceY / height);
        } else if (gesture == GESTURE_VOLUME) {
            // One volume step for every thirtieth of the height moved.
            volumeDistance += distanceY;
            // Height 900 gives a 30 px step: 75 px up makes two steps up, and 15 px carries over.
            float step = height / 30f;
            while (Math.abs(volumeDistance) >= step) {
                volumeTipPanel.adjustVolume(volumeDistance > 0);
                // Subtracts toward zero, keeping the rest and its sign.
                volumeDistance -= Math.signum(volumeDistance) * step;
            }
        }
    }

    private void endGesture() {
        if (gesture == GESTURE_SEEK) {
            endPreview();
            VideoController.getInstance().seekTo(seekTarget, true);
        } else if (gesture == GESTURE_BRIGHTNESS) {
            brightnessOverlay.hide();
        } else if (gesture == GESTURE_ZOOM) {
            activity.setScaleFactor(zoom);
        }
    }

    /** The right half skips forward, the left half back, 10 s a tap. */
    private void doubleTap(float x) {
        VideoController controller = VideoController.getInstance();
        if (x > surfaceOverlayView.getWidth() / 2f) {
            // Each side's overlay decides whether the tap counts; only then is the 10 s seek done.
            if (fastForwardOverlay.advanceFastForward()) {
                controller.seekTo(controller.getPosition() + SKIP_MS, false);
            }
        } else if (rewindOverlay.rewindStep()) {
            controller.seekTo(controller.getPosition() - SKIP_MS, false);
        }
    }
}
