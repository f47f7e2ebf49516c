/*
 * Shows every video in one searchable list whose title filter updates as the user types. loadData
 * fetches the items of an all-videos set built in parseIntent. onDataLoaded copies them into
 * allItems and re-runs onQueryTextChange, which fills filteredList and hands it to the adapter. A
 * stored view mode picks both the column count in updateLayoutManager and which of three holder
 * layouts the adapter inflates. Bus events trigger a reload, and theme changes recolor the list
 * divider.
 */
package com.prisario.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.db.MediaDao;
import app.playback.VideoController;
import app.storage.VideoHelper;
import app.storage.VideoPlayUtils;
import app.storage.VideoPreferences;
import app.storage.VideoResources;
import app.wrapper.MediaItemWrapper;
import app.wrapper.ValueFilter;

import app.glide.ImageUtils;

import com.squareup.otto.Subscribe;

import app.common.MediaMenuHelper;

import settings.SettingsManager;
import helper.TimeFormatter;

import image.ImageLoader;
import image.ImageRequest;

import skin.Theme;
import skin.ThemeManager;

import util.DateFormatUtils;
import util.DensityUtil;
import util.KeyboardUtils;
import util.ObjectUtils;
import util.ScreenUtil;
import util.StatusBarUtil;

import decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchVideoActivity extends VideoBaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Shows allItems until the first load finishes, then always filteredList, since
     * onQueryTextChange passes that list in.
     */
    private SearchResultAdapter adapter;
    /**
     * The lowercased query, or "" for an empty query; each holder's bind reads it to highlight
     * matches in titles.
     */
    private String keyword;
    private View emptyView;
    private MediaSet mediaSet;
    private final List<MediaItem> filteredList = new ArrayList<>();
    private DividerDecoration divider;
    /**
     * Set only when a row's more button opens the item menu.
     */
    private MediaItem selectedItem;
    private final List<MediaItem> allItems = new ArrayList<>();
    private SearchView searchView;
    private MusicRecyclerView recyclerView;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Pads the top by the status bar height so the toolbar sits below it.
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // search view
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.video_scan_keyword);
        // The delayed runnable runs after the hideKeyboard call further down, so the field ends up
        // focused with the keyboard shown once the search view is in the toolbar.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText, SearchVideoActivity.this);
            }
        }, 100);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, layoutParams);
        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);

        // recycler view
        recyclerView = findViewById(R.id.recyclerview);
        // 0x0DF4F4F4 has an alpha of 0x0D, about 5% opacity; applyTheme() switches to the
        // opaque 0xFFF4F4F4 on dark themes.
        divider = new DividerDecoration(DensityUtil.dp2px(this, 1.0F), 0x0DF4F4F4);
        emptyView = findViewById(R.id.layout_list_empty);
        TextView emptyText = emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.video_no_search_result_tips);

        // The adapter must exist before updateLayoutManager, which sets its view type, and before
        // refreshData.
        adapter = new SearchResultAdapter(LayoutInflater.from(this));
        adapter.setItems(allItems);
        Configuration configuration = getResources().getConfiguration();
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), configuration);
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    /**
     * Each position gets the same view type, set from the view mode, so every row shares one
     * layout: 0 is a grid cell, 1 a frame row, any other value a full-name row.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private LayoutInflater inflater;
        private List items;
        private int viewType;

        public SearchResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a new list, so callers such as the play opener cannot change the rows the
         * adapter shows.
         */
        public List getItems() {
            List<Object> list = new ArrayList<>();
            if (items != null) {
                list.addAll(items);
            }
            return list;
        }

        /**
         * Stores the list by reference and redraws every row, so later changes to that list show
         * up on the next notify.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Does not notify; the new type takes effect for holders created afterwards.
         */
        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.size() == 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            MediaItem item = (MediaItem) items.get(position);
            holder.bind(item);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new FrameViewHolder(inflater.inflate(R.layout.video_fragment_video_item, parent, false));
            }
            return new FullNameViewHolder(inflater.inflate(R.layout.video_list_item_full_name, parent, false));
        }
    }

    /**
     * Finds the shared name, time, recent-flag and more views and routes clicks on both the row
     * and its more button to onClick.
     */
    private abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MediaItem item;
        TextView nameView;
        TextView timeView;
        TextView addedFlag;
        ImageView moreButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            addedFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, SearchVideoActivity.this);
        }

        /**
         * An empty title falls back to the unknown string, and a non-positive duration does the
         * same for the time text.
         */
        void bind(MediaItem item) {
            this.item = item;
            if (TextUtils.isEmpty(item.getTitle())) {
                nameView.setText(getString(R.string.video_unknown));
            } else {
                nameView.setText(VideoHelper.highlightKeyword(item.getTitle(), keyword, ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
            }

            if (item.getDuration() <= 0) {
                timeView.setText(getString(R.string.video_unknown));
            } else {
                timeView.setText(TimeFormatter.formatTime(item.getDuration()));
            }
            addedFlag.setVisibility(VideoPlayUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
        }

        /**
         * The more button opens the item menu over filteredList and remembers the item. Any other
         * click tags the controller with the item's parent path in mediaSet, then plays from a
         * copy of the adapter's current rows.
         */
        public void onClick(View v) {
            if (v == moreButton) {
                selectedItem = item;
                MediaMenuHelper.showMediaItemMenu(SearchVideoActivity.this, mediaSet, filteredList, item, 3, v);
            } else {
                VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, item));
                VideoPlayOpener.doVideoItemClicked(SearchVideoActivity.this, adapter.getItems(), item);
            }
        }
    }

    /**
     * Adds size, thumbnail and resume-progress views to the shared row views for view mode 0.
     */
    private class GridViewHolder extends ItemViewHolder {

        SeekBar progressBar;
        TextView sizeView;
        ImageView moreButton2;
        ImageView frameView;
        TextView percentView;
        View percentLayout;

        public GridViewHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            moreButton2 = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            this.item = item;

            // A non-positive size shows the unknown string rather than a formatted size.
            if (item.getSize() <= 0) {
                sizeView.setText(getString(R.string.video_unknown));
            } else {
                sizeView.setText(TimeFormatter.formatSize(SearchVideoActivity.this, item.getSize()));
            }

            // The percent bar shows only when duration and resume position are both positive and
            // the play-progress setting is on. For example, a resume position of 30000 in a
            // duration of 120000 gives 3000000 / 120000 = 25, shown as "25%". Otherwise the bar
            // stays INVISIBLE, so it keeps its space in the layout.
            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(position * 100 / item.getDuration());
                percentView.setText(position * 100 / item.getDuration() + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }


            // Loads the item's thumbnail into the frame, showing the default thumbnail as a
            // placeholder.
            ImageLoader.load(frameView, new ImageRequest(item).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }

    /**
     * Layout for view mode 1; it adds a modified date to the grid cell's fields.
     */
    private class FrameViewHolder extends ItemViewHolder {
        TextView sizeView;
        TextView dateView;
        ImageView moreButton3;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        View percentLayout;

        public FrameViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_video_date);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            moreButton3 = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);

            // Rounds the thumbnail corners only when the helper reports a positive padding.
            int smallPadding = MediaMenuHelper.getSmallPadding(itemView.getContext());
            if (smallPadding > 0) {
                ImageUtils.setCornerRadius(frameView, smallPadding);
            }
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            if (item.getSize() <= 0) {
                sizeView.setText(getString(R.string.video_unknown));
            } else {
                sizeView.setText(TimeFormatter.formatSize(SearchVideoActivity.this, item.getSize()));
            }

            // A non-positive modified time shows the unknown string; otherwise it is formatted as
            // yyyy-MM-dd.
            if (item.getDateModified() <= 0) {
                dateView.setText(getString(R.string.video_unknown));
            } else {
                dateView.setText(DateFormatUtils.format(item.getDateModified(), "yyyy-MM-dd"));
            }

            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(position * 100 / item.getDuration());
                percentView.setText(position * 100 / item.getDuration() + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            ImageLoader.load(frameView, new ImageRequest(item).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }

    /**
     * Used for any view mode other than 0 or 1; it adds only the resume-progress views.
     */
    private class FullNameViewHolder extends ItemViewHolder {

        SeekBar progressBar;
        TextView percentView;
        View percentLayout;

        public FullNameViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            // Same percent rule as the other holders, computed here before the shared fields are
            // bound.
            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(position * 100 / item.getDuration());
                percentView.setText(position * 100 / item.getDuration() + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            super.bind(item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_list_search;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // mediaSet must be set before loading, because loadData and the click handler both read
        // it.
        mediaSet = VideoResources.createAllVideosSet(this, 1);
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void refreshData() {
        // Detaches the empty view while new data loads, so the no-results text does not show over
        // a stale list; onDataLoaded attaches it again.
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        super.refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return MediaDao.getSetItems(1, mediaSet, true);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Skips the list work when initViews has not yet created the adapter.
        if (adapter != null) {
            List list = (List) data;
            allItems.clear();
            allItems.addAll(list);
            // Re-runs the current query over the fresh items, so an active search stays filtered
            // after a reload.
            onQueryTextChange(keyword);
            recyclerView.setEmptyView(emptyView);
            // The divider is removed before it is added back, so it is never attached twice and
            // drawn twice per row.
            recyclerView.removeItemDecoration(divider);
            divider.setShowLastDivider(false);
            recyclerView.addItemDecoration(divider);
        }
        super.onDataLoaded(param, data);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the activity is ended.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation or resize rebuilds the layout manager with the same stored view mode that
        // initViews() uses.
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), getResources().getConfiguration());
    }

    /**
     * View mode 0 gives a grid of 3 columns on tablets or in landscape and 2 otherwise; any other
     * mode gives a single column. For example, a phone in portrait with mode 0 gets 2 columns.
     * Does nothing until initViews has found the recycler view.
     */
    public void updateLayoutManager(int viewMode, Configuration configuration) {
        if (recyclerView != null) {
            GridLayoutManager layoutManager;
            if (viewMode == 0) {
                boolean isLandscape = (ScreenUtil.isTablet(this) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            adapter.setViewType(viewMode);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Subscribe
    public void onMediaQueueChanged(final ValueFilter filter) {
        // Reloads only when the posted filter is not none; other filter events are ignored.
        if (filter.isNotNone()) {
            refreshData();
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(final MediaItemWrapper wrapper) {
        refreshData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            // Light themes get the opaque divider color and other themes the translucent one. The
            // divider is taken off and re-added so the new color is used, then every row is
            // rebound to pick up the theme.
            if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
                recyclerView.removeItemDecoration(divider);
                divider.setDividerColor(0xFFF4F4F4);
                recyclerView.addItemDecoration(divider);
            } else {
                recyclerView.removeItemDecoration(divider);
                divider.setDividerColor(0x0DF4F4F4);
                recyclerView.addItemDecoration(divider);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only hides the keyboard; filtering already happened in onQueryTextChange.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query shows every loaded item with no highlight.
        if (ObjectUtils.isEmpty(newText)) {
            keyword = "";
            filteredList.clear();
            filteredList.addAll(allItems);
        } else {
            // For example, typing "Holiday" sets keyword "holiday" and keeps a title such as "My
            // Holiday Clip".
            keyword = newText.toLowerCase(Locale.ENGLISH);
            filteredList.clear();
            for (MediaItem item : allItems) {
                // The title is lowercased with the CHINA locale while the keyword uses ENGLISH; a
                // null title never matches a non-empty query.
                if (item.getTitle() != null && item.getTitle().toLowerCase(Locale.CHINA).contains(keyword)) {
                    filteredList.add(item);
                }
            }
        }
        // onDataLoaded can call this before the adapter exists only if adapter is null, so the
        // guard keeps filtering from failing then.
        if (adapter != null) {
            adapter.setItems(filteredList);
        }
        // Returning false leaves the search view free to apply its own default handling.
        return false;
    }
}
