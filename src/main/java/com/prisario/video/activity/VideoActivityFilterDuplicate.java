/*
 * Finds duplicate videos and lets the user select and delete them. initViews shows the loading
 * page (ViewFlipper child 0) and passes a DuplicateScanner to onParamsChanged. loadData then runs
 * the scanner over all items from MediaDao, and onDataLoaded puts the resulting groups into
 * DuplicateGroupAdapter, after which refreshUi switches to the list page (child 1) or the empty
 * page (child 2). Selection changes come back through selectionListener, which drives the bottom
 * delete bar, the toolbar title and the navigation icon. Back clears a selection before it leaves
 * the screen, and onDestroy releases the scanner.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.duplicate.DuplicateGroupAdapter;
import app.db.MediaDao;
import app.bundle.ArgBundle;
import app.dialog.MediaRenameDialog;
import helper.TimeFormatter;
import app.menu.VideoDuplicateFilterMenu;
import scan.DuplicateScanner;
import app.list.OnPositionSelectedListener;
import skin.ThemeManager;
import skin.Theme;
import app.storage.VideoPlayUtils;
import util.ClickGuard;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoActivityFilterDuplicate extends VideoBaseActivity {

    /**
     * Counts and title are refreshed for every non-zero count. The bottom bar, navigation bar
     * colour and navigation icon change only on a switch between no selection and some selection,
     * and a return to zero restores the default title.
     */
    private final OnPositionSelectedListener selectionListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int count) {
            if (count > 0) {
                fileCountText.setText(getString(R.string.video_dulpicete_file_count, count));
                fileSizeText.setText(getString(R.string.video_dulpicete_file_size, TimeFormatter.formatSize(VideoActivityFilterDuplicate.this, adapter.getTotalSize())));
                toolbar.setTitle(VideoPlayUtils.getSelectedCountText(VideoActivityFilterDuplicate.this, count));
                if (ViewUtils.isHidden(bottomLayout)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    translucentBar.setNavigationBarColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
                    toolbar.setNavigationIcon(R.drawable.video_vector_player_close);
                }
            } else if (!ViewUtils.isHidden(bottomLayout)) {
                bottomLayout.setVisibility(View.GONE);
                translucentBar.setNavigationBarColor(Color.TRANSPARENT);
                toolbar.setNavigationIcon(R.drawable.vector_menu_back);
                toolbar.setTitle(R.string.video_settings_filter_duplicate);
            }
        }
    };
    private DuplicateGroupAdapter adapter;
    private DuplicateScanner scanner;
    private Toolbar toolbar;
    private TextView videoCountText, videosSizeText, fileCountText, fileSizeText;
    private ViewFlipper viewFlipper;
    private View bottomLayout;
    private TranslucentBarLinearLayout translucentBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoActivityFilterDuplicate.class));
    }

    private void showPage(int page) {
        viewFlipper.setDisplayedChild(page);
    }

    private void refreshUi() {
        // scanner is set in initViews, so this check only guards calls made before setup.
        if (scanner != null) {
            // Empty results go to the empty page and anything else to the list; this runs both
            // after loading and after filtering.
            if (adapter.getItemCount() == 0) {
                showPage(2);
            } else {
                showPage(1);
            }
            // summarize returns the video count at index 0 as an Integer and the total size at
            // index 1 as a Long; the casts below rely on that order.
            ArgBundle summary = scanner.summarize(adapter.getDataList());
            videoCountText.setText(VideoPlayUtils.getVideoCountText(this, (Integer) summary.get(0)));
            videosSizeText.setText(TimeFormatter.formatSize(this, (Long) summary.get(1)));
        }
    }

    /**
     * Despite its name, this opens the delete-duplicates dialog with a copy of the current
     * selection; it does nothing when ClickGuard refuses the click or nothing is selected.
     */
    private void shareSelected() {
        if (!ClickGuard.isAllowed())
            return;
        List selectedItems = new ArrayList<>(adapter.getSelectedItems());
        if (!selectedItems.isEmpty()) {
            MediaRenameDialog.showDeleteDuplicatesDialog(this, selectedItems);
        }
    }

    public void updateList(List items) {
        // The adapter shows the given list, then the page and summary are refreshed to match.
        adapter.applyFilter(items);
        refreshUi();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        scanner = new DuplicateScanner();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_duplicate_file_activity);
        // Menu clicks are honoured only on the list page: page 0 shows a loading toast, page 2 a
        // no-videos toast, and page 1 anchors the filter menu to the item's view if that view is
        // found. The click is always consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (viewFlipper.getDisplayedChild() == 0) {
                ToastUtil.show(VideoActivityFilterDuplicate.this, R.string.duplicate_files_loading);
            } else if (viewFlipper.getDisplayedChild() == 2) {
                ToastUtil.show(VideoActivityFilterDuplicate.this, R.string.video_no_video_file_tips_main);
            } else {
                View v = toolbar.findViewById(item.getItemId());
                if (v != null) {
                    new VideoDuplicateFilterMenu(VideoActivityFilterDuplicate.this).show(v);
                }
            }
            return true;
        });
        translucentBar = findViewById(R.id.translucent_bar_layout);
        videoCountText = findViewById(R.id.tv_video_count);
        videosSizeText = findViewById(R.id.tv_videos_size);
        fileCountText = findViewById(R.id.file_count);
        fileSizeText = findViewById(R.id.file_size);
        bottomLayout = findViewById(R.id.bottom_layout);
        viewFlipper = findViewById(R.id.view_flipper);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicateGroupAdapter(getLayoutInflater());
        adapter.setListener(selectionListener);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.delete).setOnClickListener(view -> shareSelected());
        // Stays on the loading page until onDataLoaded switches pages.
        showPage(0);
        // The scan runs in loadData and its result comes back through onDataLoaded.
        onParamsChanged(scanner);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_filter_duplicate;
    }

    @Override
    protected Object loadData(Object args) {
        // args is the scanner that initViews passed to onParamsChanged.
        List folders = MediaDao.getAllItems(true);
        return ((DuplicateScanner) args).findDuplicates(folders);
    }

    @Override
    protected void onDataLoaded(Object id, Object result) {
        super.onDataLoaded(id, result);
        // result is the duplicate-group list returned by loadData.
        List duplicateGroups = (List) result;
        adapter.setData(duplicateGroups);
        refreshUi();
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // The background key is handled here only for light themes; with a dark theme it falls
        // through to super.
        if ("activityBackgroundColor".equals(key) && theme.isLightTheme()) {
            view.setBackgroundColor(0xFFF8F8F8);
            return true;
        } else if ("bottomLayout".equals(key)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        } else if ("themeDrawable".equals(key)) {
            view.setBackground(DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x33FFFFFF, 1000));
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    public void onBackPressed() {
        // With items selected, back clears the selection instead of leaving; a second back press
        // with nothing selected then leaves.
        if (adapter.getSelectedItems().isEmpty()) {
            super.onBackPressed();
        } else {
            adapter.clearSelection();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner created in initViews; the null check covers an activity destroyed
        // before initViews ran.
        if (scanner != null) {
            scanner.release();
        }
        super.onDestroy();
    }

    public void setEditMode(boolean auto) {
        // auto is passed unchanged to DuplicateGroupAdapter.selectDuplicates.
        adapter.selectDuplicates(auto);
    }
}
