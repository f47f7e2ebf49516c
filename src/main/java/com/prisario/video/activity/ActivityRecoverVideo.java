/*
 * Lists the media items that MediaDao.getRemovedItems(1) returns and lets the user select some of
 * them to restore or delete. The selection lives in selectedVideos, which the row holders, the
 * select-all button and the restore task all share. Every change goes through
 * updateTitleAndSelection, which sets the toolbar title from the count, syncs the select-all
 * button and redraws all rows. Restore sets show to 1 on the selection and writes it in the
 * background; delete hands the selection to a dialog. Reloads come from refreshData at start, on
 * ValueFilter events and after a restore, and land in onDataLoaded.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.video.activity.base.VideoBaseActivity;

import com.squareup.otto.Subscribe;

import helper.TimeFormatter;

import util.DateFormatUtils;
import util.DrawableUtils;
import util.ColorUtils;
import util.ListUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import app.dialog.MediaRenameDialog;

import app.glide.ImageUtils;

import app.audioui.RecyclerEmptyModel;

import app.common.MediaMenuHelper;

import app.db.MediaDao;

import executor.BackgroundExecutor;

import image.ImageLoader;
import image.ImageRequest;

import app.playback.VideoController;

import app.storage.VideoPlayUtils;
import app.storage.VideoResources;

import app.ui.ThemeApplier;

import app.wrapper.ValueFilter;

import skin.Theme;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecoverVideo extends VideoBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyViewManager;
    /**
     * Created in initRecyclerView, which must run before updateTitleAndSelection is called,
     * because that method notifies the adapter.
     */
    public ActivityRecoverVideo.VideoAdapter adapter;
    /**
     * Raw list replaced on each call to onDataLoaded. Sizes and emptiness are always read through
     * ListUtils rather than directly.
     */
    private List videos;
    private ImageView selectAllButton;
    /**
     * bind and onClick test and remove entries with List.contains and List.remove, so membership
     * goes by MediaItem.equals. After a reload the entries are still the objects from the earlier
     * list.
     */
    private final List selectedVideos = new ArrayList();


    /**
     * Picks the title from the selection count: a plain heading for 0, the singular text for
     * exactly 1 and the plural text with the count for more. Select-all shows as selected only
     * when the list is non-empty and every item is selected. For example, 3 of 3 selected gives
     * selected, while 0 of 0 gives not selected.
     */
    private void updateTitleAndSelection(int size) {
        if (size == 0) {
            toolbar.setTitle(getResources().getString(R.string.video_setting_manage_delete_video));
        } else if (size == 1) {
            toolbar.setTitle(getResources().getString(R.string.video_select_video, 1));
        } else {
            toolbar.setTitle(getResources().getString(R.string.video_select_videos, size));
        }
        int videoSize = ListUtils.size(videos);
        selectAllButton.setSelected(videoSize > 0 && size == videoSize);
        // Redraws every row so each selector picks up the current contents of selectedVideos.
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivityRecoverVideo.VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes the selected items back with show 1 off the main thread, then clears the selection
     * and refreshes the title on the UI thread.
     */
    private void restoreSelectedVideos() {
        // The item updates and database write run on the background executor. Only the final title
        // refresh is posted back to the UI thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectedVideos.size(); i++) {
                    MediaItem mediaItem = (MediaItem) selectedVideos.get(i);
                    // Show 1 is set on each selected item before it is written back with
                    // updateShow.
                    mediaItem.setShow(1);
                }
                // Writes the whole selection in one call, then tells the controller that the list
                // has changed before reloading.
                MediaDao.updateShow(selectedVideos);
                VideoController.getInstance().notifyMusicListChanged();
                refreshData();
                // Cleared after the write, so the posted update reports a count of 0 and shows the
                // plain heading.
                selectedVideos.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleAndSelection(ListUtils.size(selectedVideos));
                    }
                });
            }
        });
    }

    public class VideoAdapter extends RecyclerView.Adapter {

        /**
         * position indexes videos directly, which matches getItemCount reading the size of the
         * same list.
         */
        public void bindItem(ActivityRecoverVideo.VideoViewHolder holder, final int position) {
            holder.bind((MediaItem) videos.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(videos);
        }

        @Override
        public ActivityRecoverVideo.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActivityRecoverVideo.VideoViewHolder(getLayoutInflater().inflate(R.layout.video_fragment_video_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActivityRecoverVideo.VideoViewHolder) holder, position);
        }
    }

    @Override
    public void onEvent(Object filter) {
        // Only ValueFilter events clear the selection, reset the title and reload; other objects
        // are ignored.
        if (filter instanceof ValueFilter) {
            selectedVideos.clear();
            updateTitleAndSelection(ListUtils.size(selectedVideos));
            refreshData();
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, dateView;
        TextView durationView, sizeView;
        ImageView moreView, selectorView;
        ImageView frameView;
        MediaItem mediaItem;
        View percentView;

        public VideoViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_video_name);
            dateView = v.findViewById(R.id.tv_video_date);
            durationView = v.findViewById(R.id.tv_video_time);
            sizeView = v.findViewById(R.id.tv_video_size);
            frameView = v.findViewById(R.id.image_video_frame);
            moreView = v.findViewById(R.id.image_more);
            selectorView = v.findViewById(R.id.image_video_selector);
            // Both the selector icon and the whole row use the same toggle in onClick.
            selectorView.setOnClickListener(this);
            v.setOnClickListener(this);
            percentView = v.findViewById(R.id.ll_percent);
            // Theme styling is applied once per inflated row, not on every bind.
            ThemeManager.getInstance().applyTheme(v, ActivityRecoverVideo.this);
            int smallPadding = MediaMenuHelper.getSmallPadding(ActivityRecoverVideo.this);
            // Corners are rounded only when the helper returns a positive padding.
            if (smallPadding > 0) {
                ImageUtils.setCornerRadius(frameView, smallPadding);
            }
        }

        public void bind(final MediaItem mediaItem) {
            this.mediaItem = mediaItem;
            // Rows in this screen always hide the more button, the progress view and the size, and
            // always show the selector. INVISIBLE keeps the size view's space in the layout.
            moreView.setVisibility(View.GONE);
            selectorView.setVisibility(View.VISIBLE);
            // The selector's selected flag is what onClick later reads to decide between add and
            // remove.
            selectorView.setSelected(selectedVideos.contains(mediaItem));
            // Items with an empty title show the unknown label instead of their display name.
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(mediaItem));
            percentView.setVisibility(View.GONE);
            // The duration and the modified date show unknown for values of zero or less.
            if (mediaItem.getDuration() <= 0) {
                durationView.setText(getString(R.string.video_unknown));
            } else {
                durationView.setText(TimeFormatter.formatTime(mediaItem.getDuration()));
            }
            sizeView.setVisibility(View.INVISIBLE);
            if (mediaItem.getDateModified() <= 0) {
                dateView.setText(getString(R.string.video_unknown));
            } else {
                dateView.setText(DateFormatUtils.format(mediaItem.getDateModified(), "yyyy-MM-dd"));
            }
            ImageLoader.load(frameView, new ImageRequest(mediaItem).placeholder(VideoResources.getDefaultThumbnail(false, false)));
        }

        @Override
        public void onClick(View v) {
            // The toggle reads the selector state set in bind. This keeps view and list in step,
            // because updateTitleAndSelection rebinds every row after each change.
            if (selectorView.isSelected()) {
                selectedVideos.remove(mediaItem);
            } else {
                selectedVideos.add(mediaItem);
            }
            updateTitleAndSelection(ListUtils.size(selectedVideos));
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view1 -> ActivityRecoverVideo.this.onBackPressed());
        selectAllButton = view.findViewById(R.id.menu_select_all);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        initRecyclerView();

        // Swaps between the list and the empty layout held in the ViewStub; onDataLoaded picks
        // which one is shown.
        emptyViewManager = new RecyclerEmptyModel(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyViewManager.setEmptyImage(R.drawable.video_list_empty);
        emptyViewManager.setEmptyText(getString(R.string.video_no_video_file_tips_main));
        // First load. It runs after the adapter and the empty-view manager exist, because
        // onDataLoaded uses both.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_recover_video;
    }

    @Override
    protected Object loadData(Object parameter) {
        return MediaDao.getRemovedItems(1);
    }

    @Override
    protected void onDataLoaded(Object parameter, Object data) {
        // Replaces the list without clearing selectedVideos, so the title is recomputed for a
        // selection that may still hold items from the earlier list.
        videos = (List) data;
        if (ListUtils.isEmpty(videos)) {
            emptyViewManager.showEmptyView();
        } else {
            emptyViewManager.showList();
        }
        adapter.notifyDataSetChanged();
        updateTitleAndSelection(ListUtils.size(selectedVideos));
    }

    @Override
    public boolean applyTheme(Theme theme, Object cacheKey, View view) {
        // Returns true for the two button keys even when the view is not a TextView, so super is
        // only consulted for other keys.
        if ("deleteButton".equals(cacheKey)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xDE000000 : 0xCCFFFFFF);
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, skin.ColorUtils.getPressedColor(theme.isLightTheme()), 1000.0F));
            }
            return true;
        } else if ("restoreButton".equals(cacheKey)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xffffffff);
                // The restore button always uses white text on the theme colour, whatever the
                // light or dark mode.
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), skin.ColorUtils.getPressedColor(false), 1000.0F));
            }
            return true;
        }
        return super.applyTheme(theme, cacheKey, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_select_all) {
            // Select-all does nothing on an empty list. Otherwise it clears the selection and
            // refills it only if the button was not selected, so a second press on a full
            // selection empties it.
            if (ListUtils.isEmpty(videos)) {
                return;
            }
            selectedVideos.clear();
            if (!selectAllButton.isSelected()) {
                selectedVideos.addAll(videos);
            }
            updateTitleAndSelection(ListUtils.size(selectedVideos));
        } else if (v.getId() == R.id.btn_delete) {
            // Delete and restore both ignore the press when nothing is selected.
            if (ListUtils.isEmpty(selectedVideos)) {
                return;
            }
            // The dialog receives the live selection list, not a copy made here.
            MediaRenameDialog.showDeleteVideoDialog(this, selectedVideos);
        } else if (v.getId() == R.id.btn_restore) {
            if (ListUtils.isEmpty(selectedVideos)) {
                return;
            }
            restoreSelectedVideos();
        }
    }

    @Subscribe
    public void onMusicListChanged(ValueFilter filter) {
        // Reloads only when the filter reports isNotNone; the selection is left as it is.
        if (filter.isNotNone()) {
            refreshData();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // selectAllButton is only set in initViews, so the tint is skipped if the theme is applied
        // before that.
        if (selectAllButton != null) {
            ImageViewCompat.setImageTintList(selectAllButton, ColorUtils.createColorStateList(theme.getBackgroundColor(), theme.getThemeColor()));
        }
        ThemeManager.getInstance().addStyler(recyclerView, ThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }
}
