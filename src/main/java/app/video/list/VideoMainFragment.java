/*
 * Lists the device's video folders from the media database in a RecyclerView, with an optional
 * header for the most recent video and rows managed by AdPositionHelper. reload takes a snapshot
 * of the permission and scanning flags, shows a spinner if the list is empty, and hands the flags
 * to the base class's background load. loadData queries folders and the last-played item off the
 * main thread. onDataLoaded receives both the request flags and the result, then sets the adapter
 * data and the empty, loading and refresh states. The adapter reads the fragment's lastItem and
 * itemHelper fields directly to decide row types and to map view positions to folder indexes.
 */
package app.video.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.music.AdPositionHelper;

import app.bundle.ArgBundle;

import com.squareup.otto.Subscribe;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.common.MediaMenuHelper;

import decoration.SpaceItemDecoration;

import app.wrapper.ValueFilter;

import executor.BackgroundExecutor;

import app.fragment.MenuFragment;
import app.sheet.BaseFragment;

import common.ImageUtil;
import settings.SettingsManager;
import helper.TimeFormatter;

import imageloader.FolderImageRequest;
import image.ImageLoader;
import image.ImageRequest;

import app.glide.ImageUtils;

import app.db.MediaDao;
import app.db.MediaScanner;

import app.menu.VideoMainMenu;

import permission.PermissionUtils;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.ListUtils;
import util.MainHandler;
import util.ToastUtil;

import app.storage.ClickThrottle;
import app.storage.VideoHelper;
import app.storage.VideoPlayUtils;
import app.storage.VideoResources;

import app.ui.ListStateView;
import app.ui.ThemeApplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every video folder in one list, optionally headed by a "last played" row, with an ad slot
 * managed by AdPositionHelper; swipe-to-refresh and bus events both reload through
 * reload.
 */
public class VideoMainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MenuFragment {
    /**
     * Holds the most recent video while the last-played header is on; it stays null when that
     * setting is off, when no history exists or when permission is missing.
     */
    private MusicRecyclerView recyclerView;
    private FolderAdapter adapter;
    private ListStateView emptyHelper;
    private MediaItem lastItem;
    private AdPositionHelper itemHelper;
    private SwipeRefreshLayout swipeRefresh;

    public static VideoMainFragment newInstance() {
        return new VideoMainFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_fragment_main;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // A non-null static videoPath on VideoMainActivity is used as the title in place of the
        // generic "videos" string.
        if (VideoMainActivity.videoPath != null) {
            ((BaseActivity) activity).setTitle(VideoMainActivity.videoPath);
        } else {
            ((BaseActivity) activity).setTitle(R.string.video_videos);
        }
        // The ad helper starts disabled; onDataLoaded later sets its count, and getItemCount and
        // onBindViewHolder translate positions through it.
        itemHelper = new AdPositionHelper(activity, false);
        itemHelper.setEnabled(false);
        swipeRefresh = view.findViewById(R.id.video_main_refresh);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Spacing between rows is added only when the helper returns a positive padding for style
        // 7.
        int padding = MediaMenuHelper.getItemPadding((BaseActivity) activity, 7);
        if (padding > 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
        }
        this.emptyHelper = new ListStateView(recyclerView, view.findViewById(R.id.layout_list_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter(inflater);
        // Stable ids are on, but getItemId returns the position, so an id belongs to a row slot
        // and not to a folder.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The first load starts as soon as the list is wired up.
        reload();
    }

    @Override
    public void showMenu(View view) {
        // Repeated taps within the throttle window are dropped, so only one menu opens.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        new VideoMainMenu(activity, 7).show(view);
    }

    /**
     * Adapter for three row kinds: the last-played header, ad rows and folder rows. data is a raw
     * List of MediaSet that setData replaces as a whole, and every change goes through
     * notifyDataSetChanged.
     */
    private class FolderAdapter extends RecyclerView.Adapter {
        private boolean showDetail;
        private LayoutInflater inflater;
        private List data;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setData(List data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Hands the folder count to the ad helper, which turns it into a view-row count; a
            // null list counts as zero through ListUtils.size.
            return itemHelper.toViewPosition(ListUtils.size(data));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the header, only at position 0 and only while lastItem is set; type 2 is a
            // folder row.
            if (lastItem != null && position == 0) {
                return 1;
            }
            // 5000 marks the native banner rows
            if (itemHelper.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The ad check comes first, so an ad row binds only its ad; the header then binds
            // lastItem, and every other row is a folder.
            if (holder.getItemViewType() == 5000) {
                ((AdPositionHelper.AdViewHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            if (holder instanceof LastPlayedViewHolder) {
                ((LastPlayedViewHolder) holder).bind(lastItem, false);
                return;
            }
            // Turns the view position back into an index into data, skipping rows the helper does
            // not count as folders, before the MediaSet is read.
            position = itemHelper.mapBackward(position);
            VideoFolderViewHolder videoFolderViewHolder = (VideoFolderViewHolder) holder;
            videoFolderViewHolder.bind((MediaSet) data.get(position), showDetail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                return new AdPositionHelper.AdViewHolder(itemHelper.createAdContainer(R.layout.video_layout_native_banner_item));
            }
            if (viewType == 1) {
                return new LastPlayedViewHolder(inflater.inflate(R.layout.video_layout_video_list_item_last_played, parent, false));
            }
            return new VideoFolderViewHolder(inflater.inflate(R.layout.video_layout_video_folder_list_item, parent, false));
        }

        /**
         * Binds one folder row: cover, name, video count, a "new" flag, and play highlighting.
         * Taps on the row and on its more icon both go to onClick.
         */
        private class VideoFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemClickHandler {
            private MediaSet mediaSet;
            ImageView imgCover, imgMore;
            TextView tvName, tvCount, tvPath, tvRecentAddFlag;

            public VideoFolderViewHolder(View itemView) {
                super(itemView);
                imgCover = itemView.findViewById(R.id.video_folder_item_image);
                tvName = itemView.findViewById(R.id.video_folder_item_name);
                tvCount = itemView.findViewById(R.id.video_folder_item_count);
                tvPath = itemView.findViewById(R.id.video_folder_item_path);
                tvRecentAddFlag = itemView.findViewById(R.id.tv_recent_add_flag);
                imgMore = itemView.findViewById(R.id.video_folder_item_more);
                imgMore.setOnClickListener(this);
                itemView.setOnClickListener(this);
                // The cover corners are rounded only when the small padding is positive, and that
                // padding is used as the radius.
                int padding = MediaMenuHelper.getSmallPadding(activity);
                if (padding > 0) {
                    ImageUtils.setCornerRadius(imgCover, padding);
                }
            }

            public void bind(MediaSet mediaSet, boolean showDetail) {
                this.mediaSet = mediaSet;
                tvName.setText(mediaSet.getCoverPath());
                // With showDetail the count gets its own view as "(12)"; without it the count text
                // and the name share the path line, joined by four spaces.
                if (showDetail) {
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText("(" + mediaSet.getVideoCount() + ")");
                    tvPath.setText(mediaSet.getName());
                } else {
                    tvCount.setVisibility(View.GONE);
                    String text = VideoPlayUtils.getVideoCountText(activity, mediaSet.getVideoCount()) + "    " +
                            mediaSet.getName();
                    tvPath.setText(text);
                }

                // The "recently added" flag is shown only when the helper reports at least one new
                // video in the set.
                int newCount = ImageUtil.getNewCount(mediaSet);
                if (newCount > 0) {
                    tvRecentAddFlag.setVisibility(View.VISIBLE);
                } else {
                    tvRecentAddFlag.setVisibility(View.GONE);
                }

                ImageLoader.load(imgCover, new FolderImageRequest(mediaSet)
                        .placeholder(VideoResources.getDefaultThumbnail(false, false)));
                // The theme pass runs on every bind so recycled rows pick up the current theme.
                ThemeManager.getInstance().applyTheme(itemView, (ItemClickHandler) activity);
                // This comes after the theme pass so the theme colour is the last colour written
                // to the name; it applies only when highlighting is enabled and this set is
                // playing.
                if (SettingsManager.getInstance().isHighlightPlaying() && VideoHelper.isPlayingSet(mediaSet)) {
                    tvName.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
                }
            }

            @Override
            public boolean applyTheme(Theme theme, Object tag, View view) {
                return false;
            }

            @Override
            public void onClick(View v) {
                // The more icon opens the set's context menu; a tap anywhere else on the row opens
                // the folder's video list.
                if (v == imgMore) {
                    MediaMenuHelper.showMediaSetMenu((BaseActivity) activity, mediaSet, v);
                } else {
                    FolderVideoActivity.start(activity, mediaSet);
                }
            }
        }

        /**
         * Binds the last-played header. A tap reloads the most recent entry from the database and
         * does not use the bound item.
         */
        private class LastPlayedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private MediaItem item;
            FrameLayout rootLayout;
            AppCompatImageView image;
            AppCompatImageView workFlag;
            SeekBar progressBar;
            TextView name, playTime, lastPlay1, lastPlay2, tvLastPlayedPercent;

            public LastPlayedViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.last_played_item_root);
                image = itemView.findViewById(R.id.video_image);
                workFlag = itemView.findViewById(R.id.video_played_icon);
                progressBar = itemView.findViewById(R.id.progressBar);
                name = itemView.findViewById(R.id.video_name);
                playTime = itemView.findViewById(R.id.video_play_time);
                lastPlay1 = itemView.findViewById(R.id.last_play1);
                lastPlay2 = itemView.findViewById(R.id.last_play2);
                tvLastPlayedPercent = itemView.findViewById(R.id.txt_video_last_played_percent);

                // Adds 4dp top and bottom margins, but only when the inflated params support
                // margins.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = DensityUtil.dp2px(activity, 4);
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = DensityUtil.dp2px(activity, 4);
                    itemView.setLayoutParams(params);
                }

                int padding = MediaMenuHelper.getSmallPadding(activity);
                if (padding > 0) {
                    ImageUtils.setCornerRadius(image, padding);
                }
                itemView.setOnClickListener(this);
            }

            /**
             * The header shows the saved position against duration.
             */
            public void bind(MediaItem item, boolean showDetail) {
                this.item = item;
                // showDetail selects the grid thumbnail size with 8px vertical padding, or a fixed
                // 134x100dp thumbnail with no padding. When the item is null, only this sizing is
                // applied.
                ViewGroup.LayoutParams l = image.getLayoutParams();
                if (showDetail) {
                    l.width = ImageUtil.getGridImageSize(activity)[0];
                    l.height = ImageUtil.getGridImageSize(activity)[1];
                    rootLayout.setPadding(0,8, 0, 8);
                } else {
                    l.width = DensityUtil.dp2px(activity, 134);
                    l.height = DensityUtil.dp2px(activity, 100);
                    rootLayout.setPadding(0,0, 0, 0);

                }
                image.setLayoutParams(l);
                if (this.item != null) {
                    int defResId = ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.video_default_image_black : R.drawable.video_default_image_white;
                    ImageLoader.load(image, new ImageRequest(this.item)
                            .placeholder(defResId));
                    // A duration of zero or less skips the division and leaves the bar at zero.
                    if (this.item.getDuration() <= 0) {
                        progressBar.setProgress(0);
                    } else {
                        // Percentage as resume*100/duration in integer maths; a resume point of
                        // 30000 with a duration of 120000 gives 25.
                        progressBar.setProgress(this.item.getResumePosition() * 100 / this.item.getDuration());
                    }
                    name.setText(TextUtils.isEmpty(this.item.getTitle()) ?
                            ((BaseActivity) activity).getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(this.item));
                    // The local playTime shadows the field, so the text view is reached below
                    // through this.playTime.
                    String playTime = TimeFormatter.formatTime(this.item.getResumePosition());
                    String duration = this.item.getDuration() <= 0 ? getString(R.string.video_unknown) : TimeFormatter.formatTime(this.item.getDuration());
                    // The progress view is used only with a known duration, a non-zero resume
                    // point and the setting turned on. If the percentage rounds down to 0 (500 of
                    // 120000), the bar and percent are hidden and lastPlay2 is shown, just as when
                    // the setting is off.
                    if ((this.item.getDuration() > 0 && this.item.getResumePosition() > 0) && SettingsManager.getInstance().isShowPlayProgress()) {
                        int progress = this.item.getResumePosition() * 100 / this.item.getDuration();
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
                        tvLastPlayedPercent.setText(progress + "%");
                        tvLastPlayedPercent.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
                        lastPlay1.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
                        lastPlay2.setVisibility(progress == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        lastPlay1.setVisibility(View.GONE);
                        lastPlay2.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tvLastPlayedPercent.setVisibility(View.GONE);
                    }
                    // Shows the resume time over the duration, with the unknown string standing in
                    // for a duration of zero or less.
                    this.playTime.setText(playTime + " / " + duration);
                    ThemeManager.getInstance().applyTheme(itemView, (ItemClickHandler) activity);
                }
            }

            @Override
            public void onClick(View v) {
                // The database read runs on the background executor, and the player is opened from
                // a Runnable posted to the main handler.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set id -2 with limit 1 reads the single most recent entry; the same
                        // query feeds the header in loadData.
                        List items = MediaDao.getSetItems(1, new MediaSet(-2), true);
                        if (items.isEmpty()) {
                            ToastUtil.show(activity, R.string.video_none_last_play_video);
                            return;
                        }
                        MediaItem lastPlayed = (MediaItem) items.get(0);
                        // The play queue is built from the last-played item so playback can
                        // continue through the list around it.
                        List playList = ImageUtil.getPlayList(lastPlayed);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.doLastPlayClicked(activity, playList, lastPlayed);
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // The ad helper is told to refresh its ads before the base class tears the view down.
        itemHelper.refreshAds();
        super.onDestroyView();
    }

    @Override
    protected void reload() {
        // The two flags are read once here and passed as the request, so onDataLoaded judges the
        // result against the same snapshot the load began with.
        boolean hasPermission = PermissionUtils.hasPermissions(activity, PermissionUtils.GROUP_VIDEO);
        boolean isScanning = MediaScanner.getInstance().isScanning();
        // The spinner shows only when nothing is listed yet, permission is granted and no scan is
        // running; a list that already has rows reloads without a spinner.
        boolean isLoading = adapter.getItemCount() == 0 && hasPermission && !isScanning;
        emptyHelper.setLoadingVisible(isLoading);
        emptyHelper.setEmptyVisible(false);
        // Hides the empty view before loading, then runs loadData in the background with the flags
        // as its argument.
        super.loadInBackground(ArgBundle.of(hasPermission, isScanning));
    }

    @Override
    protected void onDataLoaded(Object request, Object result) {
        // Index 0 and 1 of the request are the permission and scanning flags; index 0 and 1 of the
        // result are the header item and the folder list.
        ArgBundle argBundle = (ArgBundle) request;
        boolean hasPermission = (boolean) argBundle.get(0);
        boolean isScanning = (boolean) argBundle.get(1);

        argBundle = (ArgBundle) result;

        lastItem = (MediaItem) argBundle.get(0);
        // The ad count is set before setData, so the item count that notifyDataSetChanged reads
        // already reflects it.
        itemHelper.setAdCount(lastItem != null ? 1 : 0);
        adapter.setData((List) argBundle.get(1));
        // An empty result with permission and no scan keeps the spinner; an empty result in any
        // other case shows the empty view.
        boolean isNullData = adapter.getItemCount() == 0;
        boolean isLoading = isNullData && hasPermission && !isScanning;
        emptyHelper.setEmptyVisible(!isLoading && isNullData);
        emptyHelper.setLoadingVisible(isLoading);
        // an empty list can only be pulled to refresh while a permitted scan is running
        swipeRefresh.setEnabled(!isNullData || (hasPermission && isScanning));
        // Ends any swipe-refresh animation, whichever path started the load.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected ArgBundle loadData(Object object) {
        boolean hasPermission = (boolean) ((ArgBundle) object).get(0);
        // Without permission the database is not queried, and an empty list with no header is
        // returned.
        if (!hasPermission) {
            return ArgBundle.of(null, new ArrayList<>());
        }
        List list = MediaDao.getFolders();
        MediaItem item = null;
        // The last-played query runs only when the setting is on, so lastItem stays null
        // otherwise.
        if (SettingsManager.getInstance().isShowLast()) {
            List items = MediaDao.getSetItems(1, new MediaSet(-2), true);
            if (ListUtils.size(items) > 0) {
                item = (MediaItem) items.get(0);
            }
        }
        return ArgBundle.of(item, list);
    }

    @Override
    public void applyTheme(Theme theme) {
        // Registers the divider styler for the list and rebinds the rows so they are drawn with
        // the new theme. The null check covers a theme change that arrives before onViewReady has
        // built the adapter.
        super.applyTheme(theme);
        ThemeManager.getInstance().addStyler(recyclerView, ThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void reLoad(ValueFilter event) {
        // Otto bus handler; only events whose filter is not "none" start a reload.
        if (event.isNotNone()) {
            reload();
        }
    }
}
