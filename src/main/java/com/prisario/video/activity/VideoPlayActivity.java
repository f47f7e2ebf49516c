/*
 * Runs full-screen landscape video playback: the shared VideoController draws into a TextureView
 * that this activity creates and replaces as needed, while subtitles, a night-mode cover, zoom,
 * flip and display-mode transforms and a fragment container are kept in step with playback.
 * parseIntent sets up the window and reads the auto-play extra. initViews builds the
 * VideoPlayController, the texture and the subtitle state. When a texture surface becomes
 * available it is handed to the player, and the prepared path applies the display mode and reveals
 * the video. Methods marked @Subscribe react to player and subtitle events. The pause, resume and
 * finish methods stop, restart or release playback, but only while the playback state's mode is 1.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.mode.video.view.VideoPlayController;

import com.squareup.otto.Subscribe;
import permission.FloatWindowPermission;
import permission.PermissionCallback;
import app.dialog.MediaRenameDialog;
import app.sheet.BaseFragment;
import app.wrapper.MediaItemHolder;
import app.playback.SleepTimer;
import app.playback.VideoController;
import app.player.SurfaceOutput;
import playerevent.DisplayChangeEvent;
import playerevent.OfflineEvent;
import playerevent.PlayErrorEvent;
import playerevent.PlayStatusEvent;
import playerevent.PreparedEvent;
import playerevent.RepeatEvent;
import app.video.list.PlayerHelpFragmentOne;
import app.video.list.PlayerMenuFragment;
import skin.Theme;
import skin.ThemeManager;
import subtitle.SubtitleLoader;
import subtitleevent.OffsetChangedEvent;
import subtitleevent.SubtitleDownloadEvent;
import subtitleevent.SubtitleLoadEvent;
import subtitleevent.SubtitleSettingChangedEvent;
import app.storage.SystemUiHelper;
import util.DensityUtil;
import util.Logger;
import util.ToastUtil;
import util.ScreenUtil;
import settings.SettingsManager;
import utils.WindowUtil;
import util.StatusBarUtil;

/**
 * Acts as the sleep-timer listener through onTick and as the listener for whichever TextureView
 * resetTextureView last created.
 */
public class VideoPlayActivity extends VideoBaseActivity implements SleepTimer.SleepTimerListener, TextureView.SurfaceTextureListener {
    private SubtitleView subtitleView;
    private SubtitleDragLayout dragLayout;
    public VideoPlayController controller;
    private FrameLayout playerParent;
    private TextureView textureView;
    /**
     * Holds the status from the last onTick call, exposed through getLastStatus.
     */
    private int lastStatus;
    /**
     * Holds the remaining value passed to onTick, not a player position; getLastPosition returns
     * it.
     */
    private long lastPosition;
    private View nightModeCover;
    /**
     * Passed to every ScreenUtil.applyTransform call and reset to false when a media item with a
     * different path arrives.
     */
    private boolean flipped = false;
    /**
     * parseIntent overwrites the true default from the KEY_AUTO_PLAY extra, which defaults to
     * false. onPause sets it when it stops playback, and onResume clears it on the one resume that
     * uses it.
     */
    private boolean autoPlay = true;
    private boolean landscape = false;
    /**
     * Set to 0 or to the saved mode in resetTextureView, and persisted by applyDisplayMode only
     * while remembering the aspect ratio is on.
     */
    private int displayMode = 0;
    /**
     * applyDisplayMode reads it through getScaleFactor and sets it back to 1.0 when resetZoom is
     * requested.
     */
    private float scaleFactor = 1.0f;
    /**
     * True until the first non-buffering prepared event, and set true again when the media path
     * changes, so onFirstPrepared fires at most once per item.
     */
    private boolean firstPrepare = true;
    /**
     * Set only by the result for request 10119 and cleared only when the floating-window
     * permission comes back granted.
     */
    private boolean permissionRequested = false;
    public boolean resumeAfterDialog = false;
    private MediaItem currentItem = null;
    /**
     * Holds the deferred play-failed dialog. A later error replaces it, so only the newest one
     * runs.
     */
    private Runnable pendingAction;
    /**
     * Set by showPlaylistFragment and cleared by hideControllerFragment; showFragment and
     * showControllerFragment leave it unchanged.
     */
    private boolean controllerFragmentShown;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        SystemUiHelper.setFullScreen(this, true);
        StatusBarUtil.setFullScreen(this);
        this.dragLayout = findViewById(R.id.player_subtitle_drag_layout);
        this.subtitleView = findViewById(R.id.player_subtitle_view);
        // The controller is wired to four overlay views from the layout, so it needs the content
        // view to be inflated first.
        this.controller = new VideoPlayController(this, findViewById(R.id.video_overlay_view), findViewById(R.id.video_display_view), findViewById(R.id.video_ab_view), findViewById(R.id.surface_overlay_view));
        this.controller.resumeHelpers();
        if (SettingsManager.getInstance().isSaveBrightness()) {
            this.controller.setBrightness(this, SettingsManager.getInstance().getBrightness());
        }
        // playerParent must be assigned before resetTextureView, which adds the new texture to it.
        this.playerParent = findViewById(R.id.player_parent);
        this.nightModeCover = view.findViewById(R.id.night_mode_cover_view);
        this.nightModeCover.setVisibility(View.GONE);
        resetTextureView();
        // Builds a RepeatEvent from the current player state so the subtitle view starts with the
        // right playing flag without waiting for a bus event; subtitleView must already be found.
        onMediaPlayStateChanged(RepeatEvent.create(VideoController.getInstance().isPlaying()));
        this.currentItem = VideoController.getInstance().getCurrentItem();
        // The pending-playlist flag is used once: it is cleared before the playlist fragment is
        // shown.
        if (SettingsManager.getInstance().isPendingPlaylist()) {
            SettingsManager.getInstance().clearPendingPlaylist();
            showPlaylistFragment();
        }
        SleepTimer.getInstance().addListener(this);
        // Color and size defaults are written only when no subtitle size has been stored, so
        // values the user chose are kept.
        if (!SettingsManager.getInstance().hasSubtitleSize()) {
            SettingsManager.getInstance().setSubtitleColor(-1);
            SettingsManager.getInstance().setSubtitleSize(18);
        }
        // Calls the handler directly so the stored subtitle color, size and visibility apply
        // before any settings event arrives.
        onSubtitleSettingChanged(SubtitleSettingChangedEvent.create());
        // The item's type is set to 1 before the drag layout is bound and subtitles are loaded for
        // it.
        if (this.dragLayout != null && this.subtitleView != null) {
            this.dragLayout.setMediaItem(this.currentItem);
            this.currentItem.setType(1);
            SubtitleLoader.load(this.currentItem, this.subtitleView);
        }
    }

    /**
     * Empty hook that onMediaPlayStateChanged calls each time a playing state arrives.
     */
    public void onPlaybackStarted() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_play;
    }

    public void setControllerVisible(boolean visible) {
        this.controller.setControlsVisible(visible);
    }

    public void setResumeAfterDialog(boolean resumeAfterDialog) {
        this.resumeAfterDialog = resumeAfterDialog;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        // Keeps the display on for the whole time this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Forces landscape and applies window styling before reading the intent.
        ScreenUtil.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatusBarUtil.setStatusBarStyle(this, false, true);
        WindowUtil.apply(this);
        if (getIntent() != null) {
            // When the playback mode is not 1, the player gets a surface output built from a null
            // surface.
            if (VideoController.getInstance().getPlaybackState().getMode() != 1) {
                VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
            }
            // The extra is read only when an intent exists; the result of super.parseIntent is
            // returned unchanged.
            this.autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
        }
        return super.parseIntent(bundle);
    }

    public void setSubtitleLocked(boolean locked) {
        // Locking the subtitles turns dragging off, and unlocking turns it back on.
        this.dragLayout.setCanDrag(!locked);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void toggleNightMode() {
        if (this.nightModeCover.getVisibility() == View.VISIBLE) {
            this.nightModeCover.setVisibility(View.GONE);
        } else {
            this.nightModeCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call discards the current texture and adds a new one, and that new texture's
     * availability callback hands a fresh Surface to the player. The old view's listener is
     * cleared before removal so a discarded texture no longer reports to this activity.
     */
    private void resetTextureView() {
        if (this.textureView != null && this.textureView.getParent() != null) {
            this.textureView.setSurfaceTextureListener(null);
            ((ViewGroup) this.textureView.getParent()).removeView(this.textureView);
        }
        this.textureView = new TextureView(this);
        // Starts full width, 200dp tall and centered; later size and transform calls go through
        // ScreenUtil.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 200.0f));
        params.gravity = Gravity.CENTER;
        this.textureView.setLayoutParams(params);
        // Index 0 places the texture beneath the other children of playerParent, such as overlays
        // and subtitles.
        this.playerParent.addView(this.textureView, 0);
        if (!SettingsManager.getInstance().isRememberAspectRatio()) {
            this.displayMode = 0;
        } else {
            this.displayMode = SettingsManager.getInstance().getDisplayMode();
        }
        this.textureView.setSurfaceTextureListener(this);
        // Stays hidden until the media is prepared
        this.textureView.setAlpha(0);
    }

    @Override
    protected boolean isActionBarShown() {
        return false;
    }

    /**
     * resetZoom resets the zoom to 1.0 and showControls briefly shows the controls; the mode is
     * stored only while remembering is turned on.
     */
    public void applyDisplayMode(int mode, boolean resetZoom, boolean showControls) {
        // onConfigurationChanged passes resetZoom false, so the current scale survives rotation.
        // onMediaPrepared passes true, so a zoom of 2.0 drops back to 1.0 when media is prepared.
        if (resetZoom) {
            this.scaleFactor = 1.0f;
        }
        this.displayMode = mode;
        if (SettingsManager.getInstance().isRememberAspectRatio()) {
            SettingsManager.getInstance().setDisplayMode(this.displayMode);
        }
        ScreenUtil.applyTransform(this, this.textureView, this.nightModeCover, this.displayMode, getScaleFactor(), this.flipped);
        this.controller.onDisplayModeChanged(this.displayMode, showControls);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        ScreenUtil.applyVideoSize(this, this.textureView, videoWidth, videoHeight);
    }

    /**
     * Applies the given scale without storing it; only setScaleFactor changes what a later
     * applyDisplayMode uses.
     */
    public void applyScale(float scale) {
        ScreenUtil.applyTransform(this, this.textureView, this.nightModeCover, this.displayMode, scale, this.flipped);
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public void clearVideoTransform() {
        ScreenUtil.clearTransform(this, this.textureView);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void onPlaybackIdle() {
    }

    public void hideOverlay() {
        this.controller.hideOverlay();
    }

    /**
     * Marks a controller fragment as shown so that play errors are deferred until
     * hideControllerFragment runs.
     */
    public void showPlaylistFragment() {
        this.controllerFragmentShown = true;
        showFragment(PlayerHelpFragmentOne.newInstance(), false);
    }

    /**
     * Replaces the container's fragment with no back-stack entry and no animation, tagging it with
     * its simple class name.
     */
    public void showControllerFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public void refreshOverlayProgress() {
        this.controller.refreshProgress();
    }

    /**
     * Status 3 additionally triggers onTimerFinished; the timer display is refreshed on every
     * tick.
     */
    @Override
    public void onTick(int status, long remaining) {
        this.lastPosition = remaining;
        this.lastStatus = status;
        if (status == 3) {
            this.controller.onTimerFinished();
        }
        this.controller.updateTimer();
    }

    /**
     * In mode 1, the player's output is cleared before playback stops. The position is then read
     * after stopping and recorded, and the sleep timer is cancelled before the activity closes.
     */
    @Override
    public void finish() {
        if (VideoController.getInstance().getPlaybackState().getMode() == 1) {
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createEmpty());
            VideoController.getInstance().stopPlayback();
            VideoController.getInstance().recordPosition(VideoController.getInstance().getPosition());
            VideoController.getInstance().cancelSleepTimer();
        }
        super.finish();
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean isBack, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            // Enter, exit, pop-enter and pop-exit animations, so popping the back stack plays the
            // reverse slide.
            transaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        // With isBack, the fragment goes on the back stack and onBackPressed pops it rather than
        // leaving the screen.
        if (isBack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the change commit even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10119 matters here; the result code is ignored, and onRestart checks the
        // actual outcome.
        if (requestCode == 10119) {
            this.permissionRequested = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press first pops any stacked fragment, then gives the controller a chance to
        // consume it, and only then falls back to the default.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!this.controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // landscape is only written here.
        this.landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.controller.onConfigChanged(newConfig);
        // Reapplies the current mode for the new orientation without resetting zoom or showing the
        // controls.
        applyDisplayMode(this.displayMode, false, false);
        // Recreate the menu so it picks up the new orientation
        if (getControllerFragment() != null && (getControllerFragment() instanceof PlayerMenuFragment)) {
            // onBackPressed pops the stacked menu before a new menu is pushed onto the back stack.
            onBackPressed();
            showFragment(new PlayerMenuFragment(), true);
        }
    }

    @Override
    protected void onDestroy() {
        // controller may still be null if the screen is destroyed before initViews runs.
        if (this.controller != null) {
            this.controller.pauseHelpers();
        }
        // Undoes the listener registration made in initViews.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys adjust the menu fragment's voice when a PlayerMenuFragment is shown and
            // the controller's volume otherwise. super is not called, so the key is fully consumed
            // here.
            if (getControllerFragment() == null || !(getControllerFragment() instanceof PlayerMenuFragment)) {
                this.controller.adjustVolume(true);
            } else {
                ((PlayerMenuFragment) getControllerFragment()).adjustVoice(true);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (getControllerFragment() == null || !(getControllerFragment() instanceof PlayerMenuFragment)) {
                this.controller.adjustVolume(false);
            } else {
                ((PlayerMenuFragment) getControllerFragment()).adjustVoice(false);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangeEvent event) {
        // Any playback mode other than 1 closes this screen.
        if (event.getState().getMode() != 1) {
            finish();
        }
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemHolder event) {
        // A different path gets a fresh texture, hidden controls, first-prepare handling again and
        // no flip. The same path keeps the current texture and only rebinds the item.
        if (!this.currentItem.getPath().equals(event.getItem().getPath())) {
            resetTextureView();
            setControllerVisible(false);
            this.firstPrepare = true;
            this.flipped = false;
        }
        this.currentItem = event.getItem();
        // The item is re-tagged with type 1 before subtitles are reloaded for it.
        this.currentItem.setType(1);
        if (this.dragLayout != null && this.subtitleView != null) {
            this.dragLayout.setMediaItem(this.currentItem);
            SubtitleLoader.load(this.currentItem, this.subtitleView);
        }
    }

    @Subscribe
    public void onMediaPlayComplete(OfflineEvent event) {
        // Going offline closes the screen.
        finish();
    }

    @Subscribe
    public void onMediaPlayComplete(PlayErrorEvent event) {
        // While a controller fragment is shown, the dialog waits until it is removed
        if (this.controllerFragmentShown) {
            // The dialog waits in pendingAction until hideControllerFragment removes a fragment.
            this.pendingAction = new Runnable() {
                public void run() {
                    MediaRenameDialog.showPlayFailedDialog(VideoPlayActivity.this);
                }
            };
        } else {
            MediaRenameDialog.showPlayFailedDialog(this);
        }
    }

    @Subscribe
    public void onMediaPlayStateChanged(RepeatEvent event) {
        // Subtitle timing follows the playing flag; onPlaybackStarted runs only for playing
        // events.
        this.subtitleView.setPlaying(event.isPlaying());
        if (event.isPlaying()) {
            onPlaybackStarted();
        }
    }

    @Subscribe
    public void onMediaPrepared(PreparedEvent event) {
        // Buffering prepare events are ignored, so the texture stays hidden until a non-buffering
        // one arrives.
        if (!event.isBuffering()) {
            // For example, a resume position of 5000 on the first prepare calls onFirstPrepared,
            // while a second prepare of the same item skips it because firstPrepare is now false.
            if (event.getItem().getResumePosition() > 1000 && this.firstPrepare) {
                this.controller.onFirstPrepared();
            }
            applyDisplayMode(this.displayMode, true, false);
            // Reveals the texture that resetTextureView made transparent, after the display mode
            // has been applied.
            this.textureView.setAlpha(1);
            this.firstPrepare = false;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Detaches the player from the old surface, then builds a new texture whose availability
        // callback reattaches it.
        VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
        resetTextureView();
    }

    @Subscribe
    public void onMusicProgressChanged(PlayStatusEvent event) {
        // Each progress event moves the subtitles; the overlay progress is refreshed only while a
        // sleep timer is set.
        this.subtitleView.setCurrentTime(event.getProgress());
        if (VideoController.getInstance().isSleepTimerSet()) {
            refreshOverlayProgress();
        }
    }

    @Override
    protected void onPause() {
        // Stopping here sets autoPlay, so the next onResume restarts playback.
        if (VideoController.getInstance().getPlaybackState().getMode() == 1 && VideoController.getInstance().isPlaying()) {
            this.autoPlay = true;
            VideoController.getInstance().stopPlayback();
        }
        setResumeAfterDialog(false);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 12302 closes the screen whatever was granted.
        if (requestCode == 12302) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both must hold: the local flag set by the result for request 10119, and the request
        // still open in FloatWindowPermission (checking it closes it).
        if (this.permissionRequested) {
            // The check runs 500 ms after restart, posted on the content view. A denied result
            // leaves permissionRequested set, so the next restart checks again.
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowPermission.checkPermissionResult(VideoPlayActivity.this, 10119, new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                VideoController.getInstance().showFloating();
                                VideoPlayActivity.this.permissionRequested = false;
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts at most once per autoPlay flag, and only in mode 1.
        if (VideoController.getInstance().getPlaybackState().getMode() == 1 && this.autoPlay) {
            this.autoPlay = false;
            VideoController.getInstance().playOrToggle();
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String path = event.getPath();
        // A non-null path means success; the path is saved in either case, null included.
        if (path != null) {
            ToastUtil.show(this, getString(R.string.video_subtitle_download_succeed, event.getInfo().getTitle()));
        } else {
            ToastUtil.show(this, getString(R.string.video_subtitle_download_failed, event.getInfo().getTitle()));
        }
        SubtitleLoader.saveDownloaded(event.getRequest().getMediaPath(), path);
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        this.subtitleView.setSubtitle(event.getMediaItem(), event.getSubtitle());
        // Dragging subtitles is enabled only when subtitles are shown and one actually loaded.
        this.dragLayout.setEnabled(SettingsManager.getInstance().isSubtitleShown() && event.getSubtitle() != null);
    }

    @Subscribe
    public void onSubtitleOffset(OffsetChangedEvent event) {
        // After an offset change, the subtitles re-sync at once to the player's current position
        // rather than waiting for the next progress event.
        this.subtitleView.setCurrentTime(VideoController.getInstance().getPosition());
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingChangedEvent event) {
        this.subtitleView.setTextColor(SettingsManager.getInstance().getSubtitleColor());
        this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsManager.getInstance().getSubtitleSize());
        // Color, size in sp and visibility are all re-read from settings on each change.
        this.subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleShown() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // In mode 1, the texture is wrapped in a Surface and given to the player. A prepared event
        // is then built from the current item and buffering state, so a texture that appears after
        // preparation is still revealed. Any other mode closes the screen.
        if (VideoController.getInstance().getPlaybackState().getMode() == 1) {
            Surface textureSurface = new Surface(surface);
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(textureSurface));
            onMediaPrepared(PreparedEvent.create(VideoController.getInstance().getCurrentItem(), VideoController.getInstance().isBuffering()));
            return;
        }
        finish();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(getContentView(), this);
    }

    public void hideControllerFragment() {
        // The flag is cleared even when no fragment is found, but the pending dialog runs only if
        // a fragment was actually removed.
        this.controllerFragmentShown = false;
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            if (this.pendingAction != null) {
                this.pendingAction.run();
                this.pendingAction = null;
            }
        }
    }

    public boolean isResumeAfterDialog() {
        return this.resumeAfterDialog;
    }

    /**
     * Any exception, such as a container fragment that is not a BaseFragment, is logged and turns
     * into null.
     */
    public BaseFragment getControllerFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
            return null;
        }
    }

    public static void start(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isNightModeCoverVisible() {
        return this.nightModeCover.getVisibility() == View.VISIBLE;
    }

    public FrameLayout getOverlayView() {
        // Looks the overlay view up on every call; it is not cached.
        return (FrameLayout) findViewById(R.id.video_overlay_view);
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public int getLastStatus() {
        return this.lastStatus;
    }

    public TextureView getTextureView() {
        return this.textureView;
    }

    public long getLastPosition() {
        return this.lastPosition;
    }
}
