/*
 * Lists the videos returned by HiddenMediaHelper.getHiddenVideo() in a RecyclerView, and asks for
 * lock verification on each resume while IdleStateManager is enabled. The result of that check
 * comes back in onActivityResult under request 3001. A failed check closes the screen. A passed
 * check either hides the items that were passed in the launching Intent and closes, or reloads the
 * list. Every row uses one view type, which updateLayoutManager picks together with the column
 * count. Otto events reload the data or toggle the playback control area.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ezmusicplayer.demo.R;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import com.squareup.otto.Subscribe;
import app.common.MediaMenuHelper;
import decoration.DividerDecoration;
import playerevent.DisplayChangeEvent;
import app.video.list.VideoToAudioControlFragment;
import image.ImageLoader;
import image.ImageRequest;
import app.music.ToolbarHelper;
import app.menu.VideoMainMenu;
import app.playback.VideoController;
import settings.SettingsManager;
import helper.TimeFormatter;
import skin.Theme;
import skin.ThemeManager;
import app.storage.HiddenMediaHelper;
import app.storage.VideoPlayUtils;
import app.storage.VideoPreferences;
import app.storage.VideoResources;
import app.ui.IdleStateManager;
import app.ui.ThemeApplier;
import util.DateFormatUtils;
import util.ListUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtils;
import app.glide.ImageUtils;
import app.wrapper.ValueFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the toolbar's more button and as the refresh listener for the
 * pull-to-refresh layout.
 */
public class HideVideoActivity extends VideoBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private MusicRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HideVideoAdapter adapter;
    private DividerDecoration divider;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the row whose more button was tapped last; it is set in BaseVideoViewHolder.onClick.
     */
    private MediaItem selectedItem;
    /**
     * Built in initViews before the adapter is attached, because every view holder constructor and
     * bind call reads its folder id.
     */
    private MediaSet mediaSet;
    /**
     * Hidden while the playback mode reported by DisplayChangeEvent is 3, and shown otherwise.
     */
    private View controlContainer;

    /**
     * Opens the screen with no pending items, so a passed lock check only reloads the list.
     */
    public static void start(Context context) {
        startWithItems(context, null);
    }

    /**
     * A non-null list is hidden as a batch once the lock check passes, and then the screen closes.
     */
    public static void startWithItems(Context context, ArrayList<MediaItem> list) {
        Intent intent = new Intent(context, HideVideoActivity.class);
        intent.putParcelableArrayListExtra("key_video_item_list", list);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_safe);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_more);
        menuItem.getActionView().setOnClickListener(this);
        ToolbarHelper.setupToolbar(toolbar);

        controlContainer = findViewById(R.id.main_control_container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_control_container,
                    new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getSimpleName()).commitAllowingStateLoss();
        }

        // Set up before any view holder exists, since their constructors read its folder id to
        // decide on long-click handling.
        mediaSet = new MediaSet(-14);

        refreshLayout = rootView.findViewById(R.id.video_main_refresh);
        refreshLayout.setOnRefreshListener(this);
        BannerAdsContainer bannerContainer = findViewById(R.id.main_adv_banner_layout);
        // The banner view may be absent from this layout, so it is null-checked before ads are
        // switched off.
        if (bannerContainer != null) {
            bannerContainer.setAdEnable(false);
        }

        recyclerView = rootView.findViewById(R.id.recyclerview);
        // The decoration is only attached later, by updateDividerColor, which updateLayoutManager
        // calls.
        divider = new DividerDecoration(1, ThemeManager.getInstance().getCurrentTheme().getDividerColor());
        recyclerView.setEmptyView(rootView.findViewById(R.id.layout_list_empty));

        // Created before updateLayoutManager runs, because that method calls adapter.setViewType
        // unconditionally.
        adapter = new HideVideoAdapter(getLayoutInflater());
        // recyclerView is already assigned at this point, so the null guard inside
        // updateLayoutManager passes and the saved view type decides the grid.
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        refreshData();

        // Applies the current playback state once, because the subscriber below only reacts to
        // events posted later.
        onMediaDisplayChanged(DisplayChangeEvent.create(VideoController.getInstance().getPlaybackState()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_hide_video;
    }

    @Override
    protected Object loadData(Object param) {
        return HiddenMediaHelper.getHiddenVideo();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // This cast matches the type that loadData returns.
        List<MediaItem> items = (List<MediaItem>) result;
        if (adapter != null) {
            adapter.setData(items);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, since reloading goes through refreshData rather than
        // waiting on this layout.
        refreshLayout.setRefreshing(false);
        refreshData();
    }

    /**
     * Otto subscriber: any change event whose filter is not "none" triggers a full reload.
     */
    @Subscribe
    public void mediaChange(ValueFilter filter) {
        if (filter.isNotNone()) {
            refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code that onResume passes to LockVerifyActivity.
        if (requestCode == 3001) {
            // Any result other than RESULT_OK closes the screen, so the list does not stay open
            // after a cancelled or failed check.
            if (resultCode != Activity.RESULT_OK) {
                AndroidUtil.end(this);
                return;
            } else {
                // Lock passed: hide the pending items if any were passed in, otherwise reload the list
                ArrayList<MediaItem> list = null;
                Intent intent = getIntent();
                if (intent != null) {
                    list = getIntent().getParcelableArrayListExtra("key_video_item_list");
                    // Clears the extra so that a later lock check in the same activity does not
                    // hide the same items again and close the screen.
                    getIntent().putParcelableArrayListExtra("key_video_item_list", null);
                }
                if (list != null) {
                    HiddenMediaHelper.hideMedia(this, list, 1, false);
                    AndroidUtil.end(this);
                } else {
                    onRefresh();
                }
            }
        } else if (requestCode == 3002 && resultCode == 12305) {
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's more action view is registered with this listener.
        if (view.getId() == R.id.menu_more) {
            VideoMainMenu menu = new VideoMainMenu(this, 6);
            menu.show(view);
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangeEvent event) {
        // Mode 3 hides the control container; every other mode shows it.
        boolean easy = event.getState().getMode() == 3;
        ViewUtils.setVisible(controlContainer, !easy);
    }

    /**
     * Every row shares the single viewType: 0 gives GridViewHolder, 1 gives FrameViewHolder, and
     * any other value gives ListFullNameViewHolder.
     */
    public class HideVideoAdapter extends RecyclerView.Adapter {
        public int viewType;
        private final LayoutInflater inflater;
        private List<MediaItem> data;

        public HideVideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a fresh copy, so menus and the player get a list that later setData calls do not
         * change; when there is no data yet it returns an empty list.
         */
        private List<MediaItem> getItems() {
            if (data != null) {
                return new ArrayList<MediaItem>(data);
            }
            return new ArrayList<MediaItem>();
        }

        public void setData(List<MediaItem> items) {
            this.data = items;
            // A full rebind is used because the whole list is replaced at once.
            notifyDataSetChanged();
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
            // notifyDataSetChanged makes the RecyclerView build holders of the new type for all
            // rows.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(data);
        }

        /**
         * Each position reports the same type, so a change to viewType applies to every row.
         */
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MediaItem item = data.get(position);
            // These branches must match onCreateViewHolder's mapping, or the cast fails for the
            // holder class created there.
            if (viewHolder.getItemViewType() == 1) {
                ((FrameViewHolder) viewHolder).bind(item);
            } else if (viewHolder.getItemViewType() == 0) {
                ((GridViewHolder) viewHolder).bind(item);
            } else {
                ((ListFullNameViewHolder) viewHolder).bind(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.video_list_item_grid, viewGroup, false));
            } else if (type == 1) {
                return new FrameViewHolder(inflater.inflate(R.layout.video_fragment_video_item, viewGroup, false));
            } else {
                return new ListFullNameViewHolder(inflater.inflate(R.layout.video_list_item_full_name, viewGroup, false));
            }
        }
    }

    /**
     * Shared click handling: the more icon opens the item menu, a tap anywhere else plays the
     * item, and a long press can open the editor.
     */
    private abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView moreView;
        ImageView selectorView;
        MediaItem item;
        TextView recentFlagView;

        public BaseVideoViewHolder(View itemView) {
            super(itemView);
            this.moreView = itemView.findViewById(R.id.image_more);
            this.selectorView = itemView.findViewById(R.id.image_video_selector);
            this.recentFlagView = itemView.findViewById(R.id.tv_recent_add_flag);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            // Long press is wired only when the media set's folder id is negative.
            if (mediaSet.getFolderId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(MediaItem item) {
            this.item = item;
            moreView.setVisibility(View.VISIBLE);
            selectorView.setVisibility(View.GONE);
            // For folder id -14 the recent-added flag is left untouched, so its visibility is
            // whatever the layout declares.
            if (mediaSet.getFolderId() != -14) {
                recentFlagView.setVisibility(VideoPlayUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
            }
            // The theme is applied again on every bind, since recycled views may have been styled
            // under an older theme.
            ThemeManager.getInstance().applyTheme(itemView, HideVideoActivity.this);
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                selectedItem = item;
                // Passes a copy of the adapter list together with the tapped item, so the menu
                // works on a snapshot.
                MediaMenuHelper.showMediaItemMenu(HideVideoActivity.this, mediaSet, adapter.getItems(), item, 2, v);
                return;
            }
            // The player tag is set before the item opens, so the controller has the parent path
            // when playback starts.
            VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, item));
            VideoPlayOpener.doVideoItemClicked(HideVideoActivity.this, adapter.getItems(), item);
        }

        @Override
        public boolean onLongClick(View view) {
            // getAdapterPosition gives the row's current index within the same list the editor's
            // mediaSet describes.
            VideoEditActivity.startEditor(HideVideoActivity.this, mediaSet, getAdapterPosition());
            return true;
        }
    }

    private class GridViewHolder extends BaseVideoViewHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        View percentLayout;

        public GridViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_video_name);
            this.timeView = itemView.findViewById(R.id.tv_video_time);
            this.sizeView = itemView.findViewById(R.id.tv_video_size);
            this.frameView = itemView.findViewById(R.id.image_video_frame);
            this.progressBar = itemView.findViewById(R.id.progressbar);
            this.percentView = itemView.findViewById(R.id.percent);
            this.percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            // An empty title shows the "unknown" string; otherwise VideoPlayUtils supplies the
            // display name.
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(item));
            if (item.getDuration() <= 0) {
                timeView.setText(getString(R.string.video_unknown));
            } else {
                timeView.setText(TimeFormatter.formatTime(item.getDuration()));
            }
            if (item.getSize() > 0) {
                sizeView.setText(TimeFormatter.formatSize(HideVideoActivity.this, item.getSize()));
            } else {
                sizeView.setText(getString(R.string.video_unknown));
            }

            // Progress is shown only when both duration and resume position are positive and the
            // setting is on; this guard also keeps the division below from dividing by zero.
            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                long currentPosition = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                // Because currentPosition is a long, the product is computed in long before the
                // cast; for example, 50000 of 200000 ms gives 50000 * 100 / 200000 = 25, shown as
                // "25%".
                int progress = (int) (currentPosition * 100 / item.getDuration());
                progressBar.setProgress(progress);
                String percent = progress + "%";
                percentView.setText(percent);
            } else {
                // INVISIBLE keeps the space of the percent block, so grid cells keep the same
                // height whether or not progress shows.
                percentLayout.setVisibility(View.INVISIBLE);
            }
            ImageLoader.load(frameView, new ImageRequest(item).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            // The theme colour is set only for the playing item; other rows keep the colour from
            // the layout or theme.
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoPlayUtils.isCurrentlyPlaying(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    private class ListFullNameViewHolder extends BaseVideoViewHolder {
        TextView nameView;
        TextView timeView;
        SeekBar progressBar;
        TextView percentView;
        View percentLayout;

        public ListFullNameViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_video_name);
            this.timeView = itemView.findViewById(R.id.tv_video_time);
            this.progressBar = itemView.findViewById(R.id.progressbar);
            this.percentView = itemView.findViewById(R.id.percent);
            this.percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(item));
            // Same guard as the grid holder: duration must be positive before it is used as a
            // divisor.
            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                int currentPosition = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                // Integer percent, truncated: for a resume position of 90000 ms in a 120000 ms
                // video, 90000 * 100 / 120000 = 75.
                int progress = currentPosition * 100 / item.getDuration();
                progressBar.setProgress(progress);
                String percent = progress + "%";
                percentView.setText(percent);
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            if (item.getDuration() <= 0) {
                timeView.setText(getString(R.string.video_unknown));
            } else {
                timeView.setText(TimeFormatter.formatTime(item.getDuration()));
            }
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoPlayUtils.isCurrentlyPlaying(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    private class FrameViewHolder extends BaseVideoViewHolder {
        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        View percentLayout;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_video_name);
            this.dateView = itemView.findViewById(R.id.tv_video_date);
            this.timeView = itemView.findViewById(R.id.tv_video_time);
            this.sizeView = itemView.findViewById(R.id.tv_video_size);
            this.frameView = itemView.findViewById(R.id.image_video_frame);
            this.progressBar = itemView.findViewById(R.id.progressbar);
            this.percentView = itemView.findViewById(R.id.percent);
            this.percentLayout = itemView.findViewById(R.id.ll_percent);
            // The thumbnail gets rounded corners only when the helper returns a positive padding
            // value, which is then used as the radius.
            int padding = MediaMenuHelper.getSmallPadding(itemView.getContext());
            if (padding > 0) {
                ImageUtils.setCornerRadius(frameView, padding);
            }
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(item));
            if (item.getDuration() <= 0) {
                timeView.setText(getString(R.string.video_unknown));
            } else {
                timeView.setText(TimeFormatter.formatTime(item.getDuration()));
            }
            if (item.getSize() > 0) {
                sizeView.setText(TimeFormatter.formatSize(HideVideoActivity.this, item.getSize()));
            } else {
                sizeView.setText(getString(R.string.video_unknown));
            }
            // A modification date of zero or less shows "unknown"; otherwise it is formatted as
            // year-month-day.
            if (item.getDateModified() <= 0) {
                dateView.setText(getString(R.string.video_unknown));
            } else {
                dateView.setText(DateFormatUtils.format(item.getDateModified(), "yyyy-MM-dd"));
            }
            if (item.getDuration() > 0 && item.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                int currentPosition = item.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                int progress = currentPosition * 100 / item.getDuration();
                progressBar.setProgress(progress);
                String percent = progress + "%";
                percentView.setText(percent);
            } else {
                // GONE here, unlike the other two holders, so this row collapses the percent block
                // and takes up less height.
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(frameView, new ImageRequest(item).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoPlayUtils.isCurrentlyPlaying(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }


    /**
     * Runs on every resume, so coming back from another app while the idle check is enabled asks
     * for verification again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IdleStateManager.getInstance().isEnabled()) {
            LockVerifyActivity.start(this, 3001);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Registers the divider styler under this tag, so the recycler view is styled again when
        // the theme changes.
        ThemeManager.getInstance().addStyler(recyclerView, ThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    public void updateDividerColor() {
        // The decoration is removed and re-added so the new colour takes effect. Both themes use
        // F4F4F4, at full alpha for light and low alpha for dark.
        if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
            recyclerView.removeItemDecoration(divider);
            divider.setDividerColor(0xFFF4F4F4);
            recyclerView.addItemDecoration(divider);
        } else {
            recyclerView.removeItemDecoration(divider);
            divider.setDividerColor(0x0DF4F4F4);
            recyclerView.addItemDecoration(divider);
        }
    }

    /**
     * Phones in portrait get 2 grid columns, while tablets or landscape get 3; for example, a
     * phone rotated to landscape goes from 2 to 3. Any non-grid type uses one column.
     */
    public void updateLayoutManager(int viewType, Configuration configuration) {
        if (recyclerView != null) {
            if (viewType == 0) {
                int spanNumber;
                spanNumber = (!ScreenUtil.isTablet(this) && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) ? 2 : 3;
                layoutManager = new GridLayoutManager(this, spanNumber);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            // The view type is set before the new layout manager is attached, so the rebind
            // creates holders that match the new layout.
            adapter.setViewType(viewType);
            recyclerView.setLayoutManager(layoutManager);
            // Re-attaches the divider with the colour for the current theme after each layout
            // change.
            updateDividerColor();
        }
    }
}
