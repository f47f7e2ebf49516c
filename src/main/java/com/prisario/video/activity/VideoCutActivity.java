/*
 * Trims a video to the span between the two handles of a range bar while a preview plays only that
 * span. parseIntent loads the item, and initViews creates the range player and the thumbnail
 * loader, keeping the controls disabled until onMediaLoaded. Handle drags move the player's range
 * start and end, playback progress moves the bar's position marker, and dragging the marker seeks.
 * Saving asks for a name, runs a CutTask over the chosen milliseconds and shows its progress. When
 * the task finishes, a share dialog or an error toast appears and the screen ends. onDestroy
 * releases the player and the thumbnail loader and cancels any running task.
 */
package com.prisario.video.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CutProgressDialog;
import app.dialog.CutShareDialog;
import app.dialog.MediaRenameDialog;
import app.dialog.RenameDialog;
import app.player2.VideoRangePlayer;
import app.storage.VideoHelper;
import app.storage.VideoPlayUtils;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import helper.TimeFormatter;

import thumbnail.EventDispatcher;

import cut.CutTask;
import cut.CutTaskListener;

import skin.Theme;
import skin.ThemeManager;

import util.Logger;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Trims a video between two handles of a range bar and previews the chosen span. Range values are
 * fractions from 0 to 1, scaled by mediaItem.getDuration() to get milliseconds.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCutActivity extends VideoBaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnRangeChangeListener,
        VideoRangePlayer.PlaybackListener, View.OnClickListener, EventDispatcher.EventListener, CutTaskListener {

    private VideoRangePlayer player;
    private SurfaceView surfaceView;

    private ImageView saveButton;
    private ImageView playButton;
    private View controlContainer;

    private MediaItem mediaItem;
    private VideoCutRangeView rangeView;

    /**
     * Null until the first save; onDestroy cancels it if it exists.
     */
    private CutTask cutTask;
    /**
     * Created only after a name is confirmed; progress updates and the final dismiss check that it
     * is still visible.
     */
    private CutProgressDialog progressDialog;
    private EventDispatcher thumbnailHelper;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;

    /**
     * Sends the item under the "video" extra and starts the screen without asking for a result.
     */
    public static void start(Activity activity, MediaItem mediaItem) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", mediaItem);
        activity.startActivity(intent);
    }

    private void cutVideo(String title) {

        // CutTask.isRunning() is a static check, so a second save is ignored while any cut is
        // still running.
        if (CutTask.isRunning()) {
            return;
        }
        // The fractions are converted to time. With duration 60000, a left range of 0.25 becomes
        // 15000 and a right range of 0.5 becomes 30000.
        long leftTime = (long) (rangeView.getLeftRange() * mediaItem.getDuration());
        long rightTime = (long) (rangeView.getRightRange() * mediaItem.getDuration());

        if (Logger.enabled) {
            Log.e("VideoCutter", "leftTime:" + TimeFormatter.formatTime(leftTime));
            Log.e("VideoCutter", "rightTime:" + TimeFormatter.formatTime(rightTime));
        }

        cutTask = new CutTask();
        cutTask.start(VideoCutActivity.this, mediaItem, title, leftTime, rightTime, this);
        // The preview is paused once the cut has started.
        player.pause();
    }

    /**
     * Called with false during setup and with true from onMediaLoaded, so no play, save or range
     * input happens before the media is ready.
     */
    private void setControlsEnabled(boolean enable) {
        playButton.setEnabled(enable);
        saveButton.setEnabled(enable);
        rangeView.setEnabled(enable);
        controlContainer.setEnabled(enable);
    }

    private void showSaveDialog() {
        RenameDialog dialog = RenameDialog.newInstance(mediaItem);
        // The cut starts first, and then the progress dialog is added; commitAllowingStateLoss
        // lets both dialogs be added even after the activity state is saved.
        dialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onRename(String result) {
                cutVideo(result);
                progressDialog = CutProgressDialog.newInstance();
                getSupportFragmentManager().beginTransaction().add(progressDialog, null).commitAllowingStateLoss();
            }
        });
        getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
    }

    @Override
    public void onThumbnailLoaded(int from, MediaItem mediaItem, Bitmap bitmap) {
        // Each loaded thumbnail bitmap is handed to the range view to paint.
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // 设置状态栏样式
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        View backView = findViewById(R.id.title_back);
        backView.setOnClickListener(this);

        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_name)).setText(VideoPlayUtils.getDisplayName(mediaItem));

        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);

        controlContainer = findViewById(R.id.video_cut_container);
        controlContainer.setOnClickListener(this);

        surfaceView = findViewById(R.id.surfaceView);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setTintColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        rangeView.setOnViewRangeChangedListener(this);

        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        selectTimeText = findViewById(R.id.select_time);

        player = new VideoRangePlayer();
        player.setListener(this);
        player.prepare(mediaItem);
        setControlsEnabled(false);

        // 缩略图加载
        thumbnailHelper = new EventDispatcher();
        thumbnailHelper.setListener(this);
        thumbnailHelper.load(rangeView, mediaItem);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_cut;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        final Window w = getWindow();
        // Keeps the screen on while trimming and lays the content out behind the status bar.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        mediaItem = getIntent().getParcelableExtra("video");
        if (mediaItem == null) {
            // A missing extra is replaced with an empty type 1 item, so later code never reads a
            // null mediaItem.
            mediaItem = MediaItem.createForType(1);
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The play button is visible only while playback is stopped.
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Playback progress is turned back into a fraction. Progress 15000 against duration 60000
        // gives 0.25.
        float pos = progress / (float) mediaItem.getDuration();
        // The second argument is false here; onPositionChanged seeks only when fromUser is true.
        rangeView.setPosition(pos, false);
    }

    @Override
    public void onPositionChanged(VideoCutRangeView view, boolean fromUser, float position) {
        if (fromUser) {
            // A user drag to 0.5 of a 60000 ms video seeks to 30000.
            int progress = (int) (position * mediaItem.getDuration());
            player.seekAndPlay(progress, false);
        }
    }

    @Override
    public void onCutProgress(float progress) {
        // Progress arrives as a fraction and is shown as a percentage: 0.42 becomes 42. A progress
        // of zero and a hidden dialog are ignored.
        if (progressDialog != null && progressDialog.isVisible() && progress > 0) {
            progressDialog.updateProgress((int) (progress * 100));
        }
    }

    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean fromUser, float leftRange, float rightRange) {
        if (Logger.enabled) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + leftRange + " right:" + rightRange);
        }

        // With duration 60000, handles at 0.25 and 0.75 give 15000 and 45000 and a selected length
        // of 30000. The player range changes only for user drags, and only for a bound that
        // differs from the current one; the labels always update.
        int rangeStart = (int) (leftRange * mediaItem.getDuration());
        int rangeEnd = (int) (rightRange * mediaItem.getDuration());
        if (fromUser) {
            if (player.getRangeStart() != rangeStart) {
                player.setRangeStart(rangeStart);
            }
            if (player.getRangeEnd() != rangeEnd) {
                player.setRangeEnd(rangeEnd);
            }
        }

        startTimeText.setText(TimeFormatter.formatTime(rangeStart));
        endTimeText.setText(TimeFormatter.formatTime(rangeEnd));
        selectTimeText.setText(getString(R.string.video_cut_video_select_time, TimeFormatter.formatTime(rangeEnd - rangeStart)));
    }

    @Override
    public void onClick(View v) {
        // The play button always starts playback, while a tap on the video area toggles between
        // play and pause.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_save:
                // 保存裁切片段
                showSaveDialog();
                break;
            case R.id.video_cut_play:
                // 播放
                player.play();
                break;
            case R.id.video_cut_container:
                // 点击视频区域
                player.togglePlayPause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the thumbnail loader and cancels any cut before the base
        // teardown.
        player.release();
        thumbnailHelper.release();
        if (cutTask != null) {
            cutTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        player.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 12302 ends the screen whatever the grant results are.
        if (requestCode == 12302) {
            finish();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Runs after the base theme so its status bar setting is the one that stays.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets the surface as soon as it exists; the other two surface callbacks do
        // nothing.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onMediaLoaded(final MediaItem mediaItem) {
        player.play();
        // Passing the full range 0 to 1 with fromUser false fills the time labels without touching
        // the player's range.
        onRangeChanged(rangeView, false, 0f, 1f);
        setControlsEnabled(true);

        // The selection must span at least 1000 ms. With duration 60000, the minimum fraction is
        // about 0.0167.
        rangeView.setMinRange(1000f / mediaItem.getDuration());

        // Posted so the container's width and height are read after the pending layout, when they
        // are no longer zero.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                View container = (View) surfaceView.getParent();
                int parentWidth = container.getWidth();
                int parentHeight = container.getHeight();
                int videoWidth = mediaItem.getWidth();
                int videoHeight = mediaItem.getHeight();

                int scaledWidth, scaledHeight;
                // Fits the video inside the container while keeping its aspect ratio. A 1080x1920
                // container showing 1920x1080 video fails the test, so the size is 1080 wide and
                // 1080*1080/1920 = 607 high. A 1920x1080 container showing 1080x1920 video passes,
                // so the size is 607 wide and 1080 high.
                if (parentWidth * videoHeight > parentHeight * videoWidth) {
                    scaledWidth = (int) ((float) (parentHeight * videoWidth) / videoHeight);
                    scaledHeight = parentHeight;
                } else {
                    scaledWidth = parentWidth;
                    scaledHeight = (int) ((float) (parentWidth * videoHeight) / videoWidth);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = scaledWidth;
                layoutParams.height = scaledHeight;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        player.pause();
    }

    @Override
    public void onCutFinished(String filePath) {
        // A null path means the cut failed, so a toast is shown and the screen ends.
        if (filePath != null) {
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismissAllowingStateLoss();
            }

            final CutShareDialog dialog = CutShareDialog.newInstance(filePath);
            getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            // The listener is set after the commit; since the commit is carried out later, it is
            // in place before the dialog shows.
            dialog.setListener(new CutShareDialog.ShareListener() {

                @Override
                public void onShare(String result) {
                    // Shares the new file as a type 1 item built from the path returned by the
                    // dialog, then ends the screen.
                    MediaItem video = new MediaItem();
                    video.setType(1);
                    video.setPath(result);
                    VideoHelper.shareMediaItem(VideoCutActivity.this, video);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onDelete() {
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtil.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onError(int error) {
        // Only error code 2 shows the play failure dialog; other codes are ignored.
        if (error == 2) {
            MediaRenameDialog.showPlayFailedDialog(this);
        }
    }

}
