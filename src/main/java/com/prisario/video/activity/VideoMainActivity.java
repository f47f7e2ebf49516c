/*
 * Hosts the main video browser, with a toolbar, a swappable list fragment in main_container and a
 * playback controller fragment below it. initViews chooses the list style from preferences, acts
 * on launch extras and, if video permissions are missing, starts a request with code 12300. That
 * code runs from onPermissionsGranted to showPermissionGuide, which may open a settings dialog
 * carrying the same code, and then to onActivityResult, which closes the activity if access is
 * still missing. The Otto subscribers keep the controller visibility and the list style in step
 * with events. The static activeCount tracks live instances across initViews and onDestroy.
 */
package com.prisario.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ezmusicplayer.demo.R;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.VideoVisualPermissionTipView;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionSettingsDialog;

import util.StatusBarUtil;
import util.ViewUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.permission.PermissionGuideDialogFactory;

import app.equalizer2.StartupHelper;

import permission.PermissionRequest;
import permission.PermissionRequester;
import permission.PermissionUtils;

import app.storage.VideoPreferences;
import app.storage.VideoPlayUtils;

import app.db.MediaScanner;
import app.playback.VideoController;

import com.squareup.otto.Subscribe;

import playerevent.DisplayChangeEvent;
import style.VideoStyleEvent;

import app.video.list.VideoListFragment;
import app.video.list.VideoMainFragment;
import app.video.list.VideoToAudioControlFragment;

import app.sheet.BaseFragment;
import app.fragment.MenuFragment;

import app.exit.ExitTask;

import skin.Theme;

public class VideoMainActivity extends VideoBaseActivity implements View.OnClickListener {

    /**
     * Incremented in initViews and decremented at the end of onDestroy, so it counts instances
     * that have built their views and are not yet destroyed.
     */
    private static final AtomicInteger activeCount = new AtomicInteger(0);
    public static String videoPath;

    private VideoVisualPermissionTipView permissionTipView;
    private Toolbar toolbar;
    private View controllerContainer;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        activeCount.incrementAndGet();
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        permissionTipView = view.findViewById(R.id.video_visual_permission_tip_view);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_videos);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_activity_main);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        BannerAdsContainer bannerAdsContainer = findViewById(R.id.main_adv_banner_layout);
        if (bannerAdsContainer != null) {
            bannerAdsContainer.setAdEnable(false);
        }
        // Passing ignoreTop as true skips the same-style check in switchVideoStyle, so a list
        // fragment is always placed into main_container here.
        switchVideoStyle(VideoPreferences.getInstance().getVideoViewType(), true);
        controllerContainer = findViewById(R.id.video_controller_container);

        // The controller fragment is added only on first creation. After recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName())
                    .commitAllowingStateLoss();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A videoPath extra starts single-video playback. Otherwise StartupHelper.start runs
            // only when the intent has both the video-start flag and the full-screen flag set.
            String path = intent.getStringExtra("videoPath");
            if (path != null) {
                VideoPlayUtils.playSingleVideo(this, path);
            } else if (VideoPlayUtils.isVideoStart(intent)) {
                if (VideoPlayUtils.isEnterFullScreen(intent)) {
                    StartupHelper.start(this);
                }
            }
            // The extras and flags are cleared after use so that a later read of this same intent
            // does not start playback again.
            intent.removeExtra("videoPath");
            VideoPlayUtils.setVideoStartFlag(intent, false);
            VideoPlayUtils.setEnterFullScreen(intent, false);
        }
        // The event only arrives when the display changes, so the current playback state is
        // applied once here to set the initial controller visibility.
        onMediaDisplayChanged(DisplayChangeEvent.create(VideoController.getInstance().getPlaybackState()));

        // Request code 12300 ties this request to onPermissionsGranted, showPermissionGuide and
        // onActivityResult.
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.GROUP_VIDEO)) {
            String[] permissions = PermissionUtils.getPermissions(PermissionUtils.GROUP_VIDEO);
            PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder(this, 12300, permissions)
                    .setDialogProvider(new PermissionGuideDialogFactory(1))
                    .build();
            PermissionRequester.request(permissionRequest);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_main;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List deniedList) {
        super.onPermissionsGranted(requestCode, deniedList);
        if (requestCode == 12300) {
            // A partial grant is treated as denial and goes to showPermissionGuide, which checks
            // again before showing the settings dialog.
            if (PermissionUtils.hasPermissions(this, PermissionUtils.GROUP_VIDEO)) {
                onStoragePermissionGranted();
            } else {
                showPermissionGuide(requestCode, deniedList);
            }
        }
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addBack, boolean animation) {
        // The fragment in main_container is replaced under its simple class name. It goes on the
        // back stack only when addBack is true. commitAllowingStateLoss lets the swap go through
        // even after the state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation) {
            transaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out,
                    R.anim.video_left_in, R.anim.video_right_out);
        }
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        if (addBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showPermissionGuide(int requestCode, List deniedList) {
        super.showPermissionGuide(requestCode, deniedList);
        if (requestCode == 12300) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.GROUP_VIDEO)) {
                onStoragePermissionGranted();
            } else {
                // The settings dialog is built with request code 12300, so returning from it
                // arrives in onActivityResult below.
                new PermissionSettingsDialog.Builder(this)
                        .setDialogProvider(new PermissionGuideDialogFactory(1))
                        .setRequestCode(12300)
                        .build()
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings dialog without the video permissions closes the screen.
        // Holding them triggers a rescan.
        if (requestCode == 12300) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.GROUP_VIDEO)) {
                onStoragePermissionGranted();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            AndroidUtil.start(this, SearchVideoActivity.class);
        } else if (v.getId() == R.id.menu_more) {
            // The more item only has an effect when the fragment in main_container is a
            // MenuFragment. For any other fragment, or none, the click is ignored.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment != null) {
                if (fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).showMenu(v);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // ExitTask runs only when the VideoController is not playing at destroy time.
        if (!VideoController.getInstance().isPlaying()) {
            new ExitTask().execute();
        }
        super.onDestroy();
        // The counter is decremented after super.onDestroy, the reverse of the increment at the
        // start of initViews.
        activeCount.decrementAndGet();
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangeEvent displayChangeEvent) {
        // The controller container is hidden only when the playback state's mode is 3 and shown
        // for every other mode.
        ViewUtils.setVisible(controllerContainer, displayChangeEvent.getState().getMode() != 3);
    }

    /**
     * This is shared by all three permission paths. It refreshes the tip view and asks
     * MediaScanner to rescan.
     */
    private void onStoragePermissionGranted() {
        permissionTipView.updateVisibility();
        MediaScanner.getInstance().rescan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tip view receives every request code, not only 12300.
        permissionTipView.onRequestPermissionsResult(requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers an onResume that runs before initViews has assigned the tip view.
        if (permissionTipView != null) {
            permissionTipView.updateVisibility();
        }
    }

    @Subscribe
    public void onVideoStyleChanged(VideoStyleEvent event) {
        switchVideoStyle(event.getStyle(), false);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        permissionTipView.applyTheme(theme);
    }

    /**
     * The shown fragment is mapped to a style number: VideoMainFragment gives 7, VideoListFragment
     * gives 4, and anything else gives 3. If that number equals index, nothing changes. For
     * example, index 7 while VideoMainFragment is shown returns early, but index 4 replaces it
     * with a list.
     */
    public void switchVideoStyle(int index, boolean ignoreTop) {
        if (!ignoreTop) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            // nothing to do when the shown fragment already has this style
            if (fragment != null && (fragment instanceof VideoMainFragment ? 7
                    : fragment instanceof VideoListFragment ? 4 : 3) == index) {
                return;
            }
        }

        // Only index 4 selects VideoListFragment, with a null set, false and no preselection.
        // Every other index, including 3 and 7, shows VideoMainFragment.
        if (index == 4) {
            showFragment(VideoListFragment.newInstance(null, false, -1), false);
            return;
        }
        showFragment(VideoMainFragment.newInstance(), false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calls made before initViews has set the toolbar are ignored rather than failing.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
