/*
 * Renders the shared VideoController's current video inside a small floating window and offers
 * playback, seek and close controls. Video is drawn on a TextureView whose Surface is passed to
 * the controller only while the playback state mode is 2; otherwise the floating player is
 * released. Between onAttachedToWindow and onDetachedFromWindow the view is registered on
 * MainThreadBus and updates title, progress, loading state and subtitles from player and subtitle
 * events. sizePending stays true from attach until the first prepared event and decides how an
 * item change updates the loading bar and video size.
 */
package app.evronex;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.db.MediaDao;
import app.playback.VideoController;
import app.player.SurfaceOutput;
import app.event.MainThreadBus;
import app.wrapper.MediaItemHolder;
import app.wrapper.MediaItemWrapper;

import subtitle.SubtitleLoader;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.floating.FloatingTouchListener;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.view.SeekBar;

import subtitleevent.SubtitleDownloadEvent;
import subtitleevent.SubtitleLoadEvent;
import subtitleevent.SubtitleSettingChangedEvent;

import com.squareup.otto.Subscribe;

import app.storage.VideoPlayUtils;
import common.ReflectUtil;
import settings.SettingsManager;

import playerevent.DisplayChangeEvent;
import playerevent.OfflineEvent;
import playerevent.PlayStatusEvent;
import playerevent.PreparedEvent;
import playerevent.RepeatEvent;

import util.DensityUtil;
import util.DrawableUtils;
import util.ObjectUtils;
import util.ToastUtil;

public class FloatingVideoView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    private Context context;

    private AppCompatImageView closeButton;
    private AppCompatImageView fullButton;
    private AppCompatImageView moveButton;
    private AppCompatImageView previousButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView back10Button;
    private AppCompatImageView forward10Button;

    private View controllerView;
    private TextureView textureView;
    private SubtitleView subtitleView;

    private LinearLayout centerLayout;
    private ProgressBar loadingBar;
    private TextView titleText;
    private SeekBar progressBar;
    private ImageView playImage;

    private FrameLayout bottomLayout;

    /**
     * Null until onMediaItemChanged first runs, which onAttachedToWindow triggers before bus
     * registration; adjustVideoSize skips while it is null.
     */
    private MediaItem currentItem;

    /**
     * True from attach until onMediaPrepared; while true, item changes resize the video instead of
     * switching between the loading bar and the video.
     */
    private boolean sizePending = true;

    /**
     * Scheduled by dispatchTouchEvent 3000 ms after each touch release, so the controller
     * disappears once touching stops.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controllerView.setVisibility(GONE);
        }
    };

    /**
     * Inflates the floating layout into this view and caches its children. The play view is looked
     * up twice: as playButton for scaling, and as playImage for its selected state and clicks.
     */
    public FloatingVideoView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.video_layout_float_window, this);
        findViewById(R.id.float_previous).setOnClickListener(this);
        findViewById(R.id.float_next).setOnClickListener(this);
        findViewById(R.id.float_close).setOnClickListener(this);
        findViewById(R.id.float_full).setOnClickListener(this);

        previousButton = findViewById(R.id.float_previous);
        playButton = findViewById(R.id.float_play);
        nextButton = findViewById(R.id.float_next);
        centerLayout = findViewById(R.id.center_layout);
        titleText = findViewById(R.id.float_title_text);
        loadingBar = findViewById(R.id.loading_progress_bar);
        playImage = findViewById(R.id.float_play);
        playImage.setOnClickListener(this);

        textureView = findViewById(R.id.float_texture_view);
        textureView.setSurfaceTextureListener(this);

        progressBar = findViewById(R.id.float_progressbar);
        // The seek bar maximum is the current item's duration, the same value used as the seek
        // limit in onClick.
        progressBar.setMax(VideoController.getInstance().getCurrentItem().getDuration());
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(-1, -14695313, 0));
        subtitleView = findViewById(R.id.float_subtitle_view);
        controllerView = findViewById(R.id.float_controller);
        bottomLayout = findViewById(R.id.bottom_layout);

        closeButton = findViewById(R.id.float_close);
        fullButton = findViewById(R.id.float_full);
        moveButton = findViewById(R.id.float_move);
        back10Button = findViewById(R.id.float_10_back);
        forward10Button = findViewById(R.id.float_10_forward);
        back10Button.setOnClickListener(this);
        forward10Button.setOnClickListener(this);
    }

    /**
     * A landscape item fills the view. Any other item, including a square one, takes the full
     * height and a 9:16 width, so a view height of 320 gives a width of 180. Zero sizes or no item
     * leave the layout untouched.
     */
    private void adjustVideoSize(int viewWidth, int viewHeight) {
        if (currentItem == null || currentItem.getWidth() == 0 || currentItem.getHeight() == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        LayoutParams layoutParams = (LayoutParams) params;
        if (currentItem.getWidth() > currentItem.getHeight()) {
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
        } else {
            layoutParams.height = viewHeight;
            if (currentItem.getWidth() != 0 && currentItem.getHeight() != 0) {
                layoutParams.width = 9 * viewHeight / 16;
            } else {
                layoutParams.width = viewWidth;
            }
        }
        textureView.setLayoutParams(params);
    }

    /**
     * Casts to LinearLayout params, so the view must sit in a LinearLayout. The size is a square
     * of scale times the first base dimension, truncated; a base of 40 px and a scale of 1.5 give
     * 60 by 60.
     */
    private void scaleImage(View imageView, float scale) {
        float baseSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size1);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        layoutParams.width = (int) (scale * baseSize);
        layoutParams.height = (int) (layoutParams.width);
        imageView.setLayoutParams(params);
    }

    /**
     * Like scaleImage, but uses the second base dimension and FrameLayout params. The ten-second
     * buttons also get a 32 dp margin scaled the same way: a left margin for back and a right
     * margin for forward.
     */
    private void scaleViewWithMargin(View view, float scale) {
        float baseSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size2);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams layoutParams = (LayoutParams) params;
        layoutParams.width = (int) (scale * baseSize);
        layoutParams.height = (int) (layoutParams.width);
        if (view.getId() == R.id.float_10_back) {
            layoutParams.leftMargin = (int) (DensityUtil.dp2px(context, 32.0f) * scale);
        } else if (view.getId() == R.id.float_10_forward) {
            layoutParams.rightMargin = (int) (DensityUtil.dp2px(context, 32.0f) * scale);
        }
        view.setLayoutParams(params);
    }

    /**
     * The previous, play and next buttons use the first base size; close, full, move and both
     * ten-second buttons use the second.
     */
    public void setScale(float scale) {
        scaleImage(previousButton, scale);
        scaleImage(playButton, scale);
        scaleImage(nextButton, scale);

        scaleViewWithMargin(closeButton, scale);
        scaleViewWithMargin(fullButton, scale);
        scaleViewWithMargin(moveButton, scale);
        scaleViewWithMargin(back10Button, scale);
        scaleViewWithMargin(forward10Button, scale);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press cancels the pending hide so the controller stays up while touched, and a release
        // restarts the 3000 ms countdown. Returning the super result keeps normal dispatch to
        // children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControllerTask);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControllerTask);
            postDelayed(hideControllerTask, 3000L);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only flips visibility; the delayed hide happens through dispatchTouchEvent.
     */
    public void toggleController() {
        controllerView.setVisibility(controllerView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opening the floating window starts playback if it is paused.
        if (!VideoController.getInstance().isPlaying()) {
            VideoController.getInstance().playOrToggle();
        }
        sizePending = true;
        // The current item and play state are fed to the handlers directly, because events posted
        // before the bus registration below are not delivered to this view.
        onMediaItemChanged(MediaItemHolder.create(VideoController.getInstance().getCurrentItem()));
        onMediaPlayStateChanged(RepeatEvent.create(VideoController.getInstance().isPlaying()));
        subtitleView.setTextColor(SettingsManager.getInstance().getSubtitleColor());
        subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleShown() ? VISIBLE : GONE);
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.float_previous) {
            if (VideoController.getInstance().getQueueSize() <= 1) {
                ToastUtil.show(getContext(), R.string.video_player_previous_no_more_tips);
            } else {
                VideoController.getInstance().playPrevious();
            }
        } else if (v.getId() == R.id.float_next) {
            if (VideoController.getInstance().getQueueSize() <= 1) {
                ToastUtil.show(getContext(), R.string.video_player_next_no_more_tips);
            } else {
                VideoController.getInstance().playNext();
            }
        } else if (v.getId() == R.id.float_play) {
            VideoController.getInstance().togglePlayPause();
        } else if (v.getId() == R.id.float_full) {
            // The opener is created by class name and cast to VideoPlayOpener2, and if it cannot
            // be created the tap does nothing. The player output is switched to a null surface
            // before the full player opens.
            VideoPlayOpener2 opener = (VideoPlayOpener2) ReflectUtil.newInstance("com.prisario.mediaplayer.reflect.VideoPlayOpener");
            if (opener != null) {
                VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
                opener.openVideoPlayActivity(getContext(), true, true);
            }
        } else if (v.getId() == R.id.float_close) {
            // The same two steps run when an item with id -1 arrives in onMediaItemChanged.
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createEmpty());
            VideoController.getInstance().stopAndClose();
        } else if(v.getId() == R.id.float_10_back){
                int position = VideoController.getInstance().getPosition();
                // Steps back 10000 from the position; at or below 0 the target passed is 1 and a
                // start-of-video toast is shown.
                int time = position - 10000;
                int time2 = Math.max(0, time);
                //判断是否已经到了最前面
                if (time <= 0) {
                    ToastUtil.show(context, R.string.video_play_rewind_start);
                    VideoController.getInstance().seekTo(1, false);
                }else {
                    VideoController.getInstance().seekTo(time2, false);
                }
        } else if (v.getId() == R.id.float_10_forward) {
                int position = VideoController.getInstance().getPosition();
                int duration = VideoController.getInstance().getCurrentItem().getDuration();
                // With a duration of 60000, a position of 45000 seeks to 55000. A position of
                // 55000 gives 65000, which shows the toast and seeks to 59999 with the second
                // argument true.
                int time = position + 10000;
                // Steps forward 10000, capped by the duration; reaching that cap seeks to one
                // before it and shows an end toast.
                int time2 = Math.min(duration, time);
                if ( time >= VideoController.getInstance().getCurrentItem().getDuration()) {
                    ToastUtil.show(context, R.string.video_play_fast_end);
                    VideoController.getInstance().seekTo(VideoController.getInstance().getCurrentItem().getDuration()-1, true);
                }else{
                    VideoController.getInstance().seekTo(time2, false);
                }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow; after detach, no bus events reach
        // this view.
        MainThreadBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangeEvent event) {
        // Any display mode other than 2 releases the floating player, the same check the surface
        // callbacks use.
        if (event.getState().getMode() != 2) {
            VideoController.getInstance().releaseFloating();
        }
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemHolder event) {
        // Items with id -1 close the floating player, but the rest of the method still runs and
        // updates the UI.
        if (event.getItem().getId() == -1) {
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createEmpty());
            VideoController.getInstance().stopAndClose();
        }
        // Before the first prepared event, the item's size is applied at once. After it, the same
        // path means the video is already showing, and a new path hides the video behind the
        // loading bar until onMediaPrepared reveals it.
        if (sizePending) {
            adjustVideoSize(getWidth(), getHeight());
        } else if (event.getItem().getPath().equals(currentItem.getPath())) {
            loadingBar.setVisibility(GONE);
            textureView.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(VISIBLE);
            textureView.setVisibility(GONE);
        }
        // Replaced only after the path comparison above, which needs the previous item.
        currentItem = event.getItem();
        titleText.setText(VideoPlayUtils.getDisplayName(currentItem));
        // The seek bar range follows each new item's duration.
        progressBar.setMax(currentItem.getDuration());
        // The load result comes back as a SubtitleLoadEvent handled in onSubtitleLoadResult.
        SubtitleLoader.load(event.getItem(), subtitleView);
    }

    @Subscribe
    public void onMediaPlayComplete(OfflineEvent event) {
        // Completion only detaches the output; the window itself stays open.
        VideoController.getInstance().applyPlayerState(SurfaceOutput.createEmpty());
    }

    @Subscribe
    public void onMediaPlayStateChanged(RepeatEvent event) {
        // The same playing flag drives the play button's selected state and the subtitle view.
        playImage.setSelected(event.isPlaying());
        subtitleView.setPlaying(event.isPlaying());
    }

    @Subscribe
    public void onMediaPrepared(PreparedEvent event) {
        // Clearing the flag first makes later item changes use the path comparison in
        // onMediaItemChanged.
        sizePending = false;
        // While buffering, only the loading bar is shown, and the resize waits for a later
        // non-buffering event.
        if (event.isBuffering()) {
            loadingBar.setVisibility(VISIBLE);
            return;
        } else {
            if (!sizePending) {
                loadingBar.setVisibility(GONE);
                textureView.setVisibility(VISIBLE);
            }
        }
        // Applies the item's width and height once playback is prepared.
        adjustVideoSize(getWidth(), getHeight());
    }

    @Subscribe
    public void onMusicProgressChanged(PlayStatusEvent event) {
        // One progress value drives both subtitle timing and the seek bar, whose maximum is the
        // item duration.
        subtitleView.setCurrentTime(event.getProgress());
        progressBar.setProgress(event.getProgress());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-fits the video whenever the window's own size changes.
        adjustVideoSize(w, h);
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String path = event.getPath();
        // The path is set on the request's item and stored by item id through MediaDao. The item
        // then goes to the controller with a merger that copies the subtitle path from source to
        // target.
        MediaItem mediaItem = event.getRequest().getMediaItem();
        mediaItem.setSubtitlePath(path);
        MediaDao.updateSubtitlePath(mediaItem.getId(), path);
        VideoController.getInstance().replaceItem(mediaItem,
                (target, source) -> ((MediaItem) target).setSubtitlePath(((MediaItem) source).getSubtitlePath()));
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Results for another item, or with no subtitle, are dropped, so a late load for a
        // previous video does not replace the current subtitles.
        if (ObjectUtils.equals(currentItem, event.getMediaItem())) {
            if (event.getSubtitle() != null) {
                subtitleView.setSubtitle(event.getMediaItem(), event.getSubtitle());
            }
        }
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(final MediaItemWrapper event) {
        // Only a change for the item on screen triggers a subtitle refresh.
        if (ObjectUtils.equals(currentItem, event.getItem())) {
            SubtitleLoader.refresh(event.getItem());
        }
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingChangedEvent event) {
        // Reapplies color, size in sp and visibility from the settings, whereas onAttachedToWindow
        // applies only color and visibility.
        subtitleView.setTextColor(SettingsManager.getInstance().getSubtitleColor());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsManager.getInstance().getSubtitleSize());
        subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleShown() ? VISIBLE : GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // In mode 2, the new SurfaceTexture is wrapped in a Surface for the controller.
        // onMediaPrepared is then replayed with the current buffering state to set the loading bar
        // and video size.
        if (VideoController.getInstance().getPlaybackState().getMode() == 2) {
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurfaceAlt(new Surface(surface)));
            onMediaPrepared(PreparedEvent.create(VideoController.getInstance().getCurrentItem(), VideoController.getInstance().isBuffering()));
        } else {
            VideoController.getInstance().releaseFloating();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (VideoController.getInstance().getPlaybackState().getMode() == 2) {
            // Returning true lets the TextureView release the SurfaceTexture itself after the
            // controller's surface is cleared.
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurfaceAlt(null));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The same listener handles touches on the move handle and on the whole window.
     */
    public void setGestureDetector(FloatingTouchListener listener) {
        findViewById(R.id.float_move).setOnTouchListener(listener);
        setOnTouchListener(listener);
    }
}
