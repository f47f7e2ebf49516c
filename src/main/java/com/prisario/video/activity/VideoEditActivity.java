/*
 * Shows a media set as a selectable video list and applies toolbar actions (hide or unhide, a
 * popup menu, delete) to the current selection. startEditor packs the set and a preselected index
 * into the intent. parseIntent reads them back and falls back to an all-videos set, so mediaSet is
 * never null by the time initViews reads its folder id. initViews builds the toolbar and attaches
 * a VideoListFragment. Each menu action reads the selection from that fragment's adapter, and
 * updateTitle keeps the toolbar count in step with it.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;

import common.ImageUtil;

import util.StatusBarUtil;
import util.ToastUtil;

import app.video.list.VideoListFragment;

import app.dialog.DeleteMediaDialog;
import app.dialog.MediaRenameDialog;

import java.util.ArrayList;

import app.music.ToolbarHelper;

import app.storage.VideoResources;
import app.menu.MediaItemMenu;
import skin.Theme;

public class VideoEditActivity extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Both extras are read back in parseIntent; selectIndex -1 means no item is preselected.
     */
    public static void startEditor(Context context, MediaSet mediaSet, int selectIndex) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        intent.putExtra("KEY_EDIT_SELECT_INDEX", selectIndex);
        context.startActivity(intent);
    }

    /**
     * Either the instance created in initViews or, after recreation, the one the fragment manager
     * restored under the class-name tag. Its adapter is the only source of the selection for every
     * toolbar action.
     */
    private VideoListFragment mediaFragment;
    private Toolbar toolbar;
    private MediaSet mediaSet;
    /**
     * Stays -1 when the intent carries no index. It is handed unchanged to
     * VideoListFragment.newInstance.
     */
    private int selectIndex = -1;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));

        toolbar = findViewById(R.id.toolbar);
        // The title starts at a count of zero. updateTitle replaces it once the selection changes.
        toolbar.setTitle(getString(R.string.video_select_media, 0));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_activity_video_editor);
        toolbar.setOnMenuItemClickListener(this);

        MenuItem menuSafe = toolbar.getMenu().findItem(R.id.menu_safe);
        // The safe item is visible only when ImageUtil.isPrivateVideoEnabled() returns true. Its
        // icon, like the action chosen in onMenuItemClick, depends on whether the set's folder id
        // is -14.
        menuSafe.setVisible(ImageUtil.isPrivateVideoEnabled());
        if (menuSafe.isVisible()) {
            menuSafe.setIcon(mediaSet.getFolderId() == -14
                    ? R.drawable.video_vector_menu_safe2 : R.drawable.video_vector_menu_safe1);
        }

        mediaFragment = VideoListFragment.newInstance(mediaSet, true, selectIndex);
        // On recreation the fragment manager has already restored the list fragment, so the new
        // instance is not added. The field is pointed at the restored one so that later selection
        // reads hit the attached fragment. If no fragment with that tag is found, the unattached
        // new instance stays in the field.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, mediaFragment, VideoListFragment.class.getName())
                    .commitAllowingStateLoss();
        } else if (getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName()) instanceof VideoListFragment) {
            mediaFragment = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_edit;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
            selectIndex = getIntent().getIntExtra("KEY_EDIT_SELECT_INDEX", -1);
        }
        // A missing or unreadable extra falls back to the set built by
        // VideoResources.createAllVideosSet with argument 1.
        if (mediaSet == null) {
            mediaSet = VideoResources.createAllVideosSet(this, 1);
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // all-files access was granted, so the move can go on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && requestCode == 111
                && Environment.isExternalStorageManager()) {
            // This only runs on API level R or newer for request code 111, and only when all-files
            // access is now held. It reopens the hide dialog for whatever is selected at that
            // moment.
            MediaRenameDialog.showHideMediaDialog(this, (ArrayList) mediaFragment.adapter.getSelectedItems(), 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menu) {
        // With a null adapter or an empty selection, every item only shows a toast, so no dialog
        // ever receives an empty list.
        if (mediaFragment.adapter == null || mediaFragment.adapter.getSelectedItems().size() == 0) {
            ToastUtil.show(this, R.string.video_select_videos_is_blank);
        } else {
            switch (menu.getItemId()) {
                case R.id.menu_safe:
                    // A set whose folder id is -14 gets the unhide dialog; any other set gets the
                    // hide dialog.
                    if (mediaSet.getFolderId() == -14) {
                        MediaRenameDialog.showUnhideMediaDialog(this,
                                (ArrayList) mediaFragment.adapter.getSelectedItems(), 1);
                    } else {
                        MediaRenameDialog.showHideMediaDialog(this,
                                (ArrayList) mediaFragment.adapter.getSelectedItems(), 1);
                    }
                    break;
                case R.id.menu_more:
                    // The popup anchors to the toolbar child view whose id matches the item. If no
                    // such view exists, nothing is shown.
                    View view = toolbar.findViewById(menu.getItemId());
                    if (view != null) {
                        new MediaItemMenu(this, mediaFragment.adapter.getSelectedItems()).show(view);
                    }
                    break;
                case R.id.menu_delete:
                    // The selection is copied into a new list before it goes to the dialog.
                    DeleteMediaDialog.newInstanceForList(new ArrayList<>(mediaFragment.adapter.getSelectedItems()),
                            1).show(getSupportFragmentManager(), null);
                    break;
            }
        }
        // Returns true for every item, including the empty-selection case, so the click is always
        // reported as handled.
        return true;
    }

    public void updateTitle(int selectSize) {
        // Counts 0 and 1 use the singular string and any other count uses the plural. For example,
        // 3 gives video_select_medias formatted with 3.
        if (selectSize == 1 || selectSize == 0) {
            toolbar.setTitle(getString(R.string.video_select_media, selectSize));
        } else {
            toolbar.setTitle(getString(R.string.video_select_medias, selectSize));
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ToolbarHelper.applyTheme(toolbar, theme);
    }
}
