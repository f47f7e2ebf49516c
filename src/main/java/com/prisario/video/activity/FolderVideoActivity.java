/*
 * Shows the video list for one media set passed in the start intent. initViews reads the set,
 * titles the toolbar from it, wires the search and more menu items, and turns off the banner
 * container. On a fresh creation it also adds the list fragment and the video-to-audio control
 * fragment. The control container's visibility follows the playback mode: it is set once from the
 * controller's current state at the end of initViews, then again on each DisplayChangeEvent.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import playerevent.DisplayChangeEvent;
import com.squareup.otto.Subscribe;

import app.menu.VideoMainMenu;

import app.playback.VideoController;

import app.video.list.VideoListFragment;
import app.video.list.VideoToAudioControlFragment;

import util.StatusBarUtil;
import util.ViewUtils;

import java.io.File;

public class FolderVideoActivity extends VideoBaseActivity {

    private MediaSet mediaSet;
    private View controllerContainer;

    /**
     * The set is passed as a parcelable extra named "videoSet", read back in initViews.
     */
    public static void start(Activity activity, MediaSet file) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        intent.putExtra("videoSet", file);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // A missing extra leaves mediaSet null. The title then falls back to the generic text, and
        // the fragment and the menu receive null.
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("videoSet");
        }

        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        if (mediaSet == null) {
            toolbar.setTitle(R.string.video_videos);
        } else if (mediaSet.getFolderId() == -6 || mediaSet.getFolderId() > 0) {
            // This set's name is a path, so only its last part is shown
            toolbar.setTitle(new File(mediaSet.getName()).getName());
        } else {
            toolbar.setTitle(mediaSet.getName());
        }
        toolbar.setNavigationOnClickListener(view1 -> FolderVideoActivity.this.onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_activity_folder_video);
        toolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_search) {
                AndroidUtil.start(FolderVideoActivity.this, SearchVideoActivity.class);
            } else if (id == R.id.menu_more) {
                // The popup anchors to the menu item's own view; if that view is not found, no
                // menu is shown.
                View anchorView = toolbar.findViewById(item.getItemId());
                if (anchorView != null) {
                    new VideoMainMenu(FolderVideoActivity.this, mediaSet).show(anchorView);
                }
            }
            // Returns true for every item, so all menu clicks count as handled.
            return true;
        });

        BannerAdsContainer mAdContainer = findViewById(R.id.main_adv_banner_layout);
        if (mAdContainer != null) {
            mAdContainer.setAdEnable(false);
        }
        controllerContainer = findViewById(R.id.video_controller_container);
        // Fragments are only added on a fresh creation; after a recreation the restored ones are
        // kept. commitAllowingStateLoss does not throw if state has already been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, VideoListFragment.newInstance(mediaSet, false, -1), VideoListFragment.class.getSimpleName())
                    .replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        // Applies the current playback state at once, since later changes arrive only as
        // DisplayChangeEvent.
        onMediaDisplayChanged(DisplayChangeEvent.create(VideoController.getInstance().getPlaybackState()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_folder_video;
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangeEvent event) {
        // Mode 3 hides the controller container; every other mode shows it.
        ViewUtils.setVisible(controllerContainer, event.getState().getMode() != 3);
    }
}
