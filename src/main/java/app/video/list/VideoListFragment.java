/*
 * Shows a set of videos in a RecyclerView whose rows switch between grid, detail and name-only
 * layouts, with an optional header row, a last-played row and ad rows placed by AdPositionHelper.
 * reload checks permission and scan state and passes both flags to loadData, which reads the set's
 * items and the last-played set. onDataLoaded then pushes the result into VideoAdapter, the
 * empty/loading view, the refresh control and the divider. A selector mode, set through fragment
 * arguments, makes rows toggle membership in the adapter's selectedItems and turns the header into
 * select-all. Otto events reload the list, update items in place or swap the layout manager, and
 * the holder classes read the fragment's mediaSet, adapter and lastPlayedItem.
 */
package app.video.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.fragment.MenuFragment;
import app.sheet.BaseFragment;
import app.bundle.ArgBundle;
import app.common.MediaMenuHelper;
import app.db.MediaDao;
import app.db.MediaScanner;
import decoration.DividerDecoration;
import decoration.SpaceItemDecoration;
import app.event.LayoutChangeEvent;
import message.ResumeStatusEvent;
import com.squareup.otto.Subscribe;
import executor.BackgroundExecutor;
import image.ImageLoader;
import image.ImageRequest;
import app.menu.VideoMainMenu;
import app.music.AdPositionHelper;
import permission.PermissionUtils;
import app.playback.VideoController;
import app.storage.ClickThrottle;
import app.storage.HiddenMediaHelper;
import app.storage.VideoHelper;
import app.storage.VideoPreferences;
import app.storage.VideoResources;
import app.subtitle.SubtitlePositionEvent;
import app.ui.ListStateView;
import common.ImageUtil;
import app.storage.VideoPlayUtils;
import settings.SettingsManager;
import helper.TimeFormatter;
import app.glide.ImageUtils;
import app.wrapper.MediaItemWrapper;
import app.wrapper.ValueFilter;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;
import util.DateFormatUtils;
import util.DensityUtil;
import util.ListUtils;
import util.MainHandler;
import util.ScreenUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the swipe-refresh listener, so a pull calls reload, and as a MenuFragment whose showMenu
 * opens the video main menu.
 */
public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MenuFragment {
    private SwipeRefreshLayout refreshLayout;
    private DividerDecoration divider;
    public VideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private ListStateView emptyView;
    private MusicRecyclerView recyclerView;
    private MediaSet mediaSet;
    /**
     * Set at the end of every onDataLoaded; while it is false, the selector-mode preselection and
     * scroll run, so they happen on the first delivered result only.
     */
    private boolean loaded;
    private AdPositionHelper nativeBanner;
    /**
     * Refreshed from settings in loadData on each permitted load; onDataLoaded combines it with
     * the set id and selector mode to decide whether the last-played row appears.
     */
    private boolean showLastPlayed = true;
    /**
     * First entry of the last-played set when that row is shown, null otherwise; LastPlayedHolder
     * binds from this field rather than from the adapter's items.
     */
    private MediaItem lastPlayedItem = null;

    /**
     * A selectPosition of -1 is not stored, and getSelectIndex falls back to -1 when the key is
     * absent, so both paths read back the same value.
     */
    public static VideoListFragment newInstance(MediaSet mediaSet, boolean isSelectMode, int selectPosition) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", mediaSet);
        args.putBoolean("selector_state", isSelectMode);
        if (selectPosition != -1) {
            args.putInt("select_index", selectPosition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the all-videos set when there are no arguments or they hold no set, so
     * mediaSet is non-null once onViewReady has run.
     */
    private MediaSet getSetArgument() {
        Bundle arguments = getArguments();
        MediaSet mediaSet = null;
        if (arguments != null) {
            mediaSet = arguments.getParcelable("set");
        }
        if (mediaSet == null) {
            mediaSet = VideoResources.createAllVideosSet(activity, -1);
        }
        return mediaSet;
    }

    private int getSelectIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("select_index", -1);
        }
        return -1;
    }

    private boolean isSelectorMode() {
        if (getArguments() != null) {
            return getArguments().getBoolean("selector_state", false);
        }
        return false;
    }

    /**
     * The data is the ArgBundle built in reload, so the first flag is the permission
     * result. When it is false, two empty lists are returned and nothing is queried. When it is
     * true, slot 0 holds the set's items and slot 1 the last-played set (id -2), which
     * onDataLoaded reads back in that order.
     */
    @Override
    protected Object loadData(Object data) {
        // Reads only the permission flag; the second flag from reload, the scanning state, is not
        // used here.
        boolean loadImmediately = (boolean) ((ArgBundle) data).get(0);
        if (!loadImmediately) {
            return ArgBundle.of(new ArrayList<MediaItem>(0), new ArrayList<MediaItem>(0));
        }
        showLastPlayed = SettingsManager.getInstance().isShowLast();
        ArgBundle argBundle = new ArgBundle(2);
        // Folder id -14 takes its items from HiddenMediaHelper instead of the set query;
        // BaseVideoHolder also hides the recently-added flag for that id.
        if (mediaSet.getFolderId() == -14) {
            argBundle.put(0, HiddenMediaHelper.getHiddenVideo());
        } else {
            argBundle.put(0, MediaDao.getSetItems(1, mediaSet, true));
        }
        // Queried on every permitted load, even when the row will be hidden, because onDataLoaded
        // also uses this list to pick the scroll target.
        MediaSet lastPlayedSet = new MediaSet(-2);
        argBundle.put(1, MediaDao.getSetItems(1, lastPlayedSet, true));
        return argBundle;
    }

    public boolean isFolderMode() {
        return activity instanceof FolderVideoActivity;
    }

    /**
     * Builds a new manager on each call rather than adjusting the old one, because switching
     * between the grid and a single column changes the span lookup. Mode 0 is the grid, and any
     * other mode uses one column. adapter must already exist, since its view mode is set here.
     */
    public void updateLayoutManager(int viewMode, Configuration configuration) {
        if (recyclerView != null) {
            if (viewMode == 0) {
                // Two spans on a portrait phone, three on a tablet or in landscape;
                // onConfigurationChanged applies the same rule.
                int spanCount = (ScreenUtil.isTablet(activity) || ScreenUtil.isLandscape(configuration)) ? 3 : 2;
                layoutManager = new GridLayoutManager(activity, spanCount);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header (7), last-played (6) and ad (5000) rows span the full width. For
                        // example, with 3 spans the header returns 3 and each video returns 1.
                        int viewType = adapter.getItemViewType(position);
                        if (viewType == 6 || viewType == 7 || viewType == 5000) {
                            return layoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(activity, 1);
            }
            // The view mode is set before the new manager so that the relayout started by
            // setLayoutManager already sees the new row type.
            adapter.setViewMode(viewMode);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // The title is a static path on VideoMainActivity when one is set, otherwise the generic
        // videos label.
        String videoPath = VideoMainActivity.videoPath;
        if (videoPath != null) {
            ((BaseActivity) activity).setTitle(videoPath);
        } else {
            ((BaseActivity) activity).setTitle(R.string.video_videos);
        }
        // In selector mode the pull gesture is disabled and no refresh listener is attached.
        if (isSelectorMode()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(this);
        }
        // mediaSet and nativeBanner must be set before the adapter is built. The VideoAdapter
        // constructor calls getHeaderType, which reads the set's folder id outside folder mode,
        // and hands the result to nativeBanner.
        mediaSet = getSetArgument();
        nativeBanner = new AdPositionHelper(activity, isFolderMode());
        recyclerView = view.findViewById(R.id.video_recyclerview);
        int recyclerViewPadding = MediaMenuHelper.getItemPadding((BaseActivity) activity, 4);
        // The spacing decoration is added only for a positive padding.
        if (recyclerViewPadding > 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(recyclerViewPadding));
        }
        // The divider is 1dp high; it is first attached in onDataLoaded, once the last-played
        // state is known.
        divider = new DividerDecoration(DensityUtil.dp2px(activity, 1.0F), 234157300);
        emptyView = new ListStateView(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(R.string.video_no_video_file_tips_main);
        // The loading state stays visible until onDataLoaded. The first load is started by
        // reload.
        emptyView.setLoadingVisible(true);
        adapter = new VideoAdapter(inflater);
        // Needs adapter to be set, because updateLayoutManager pushes the saved view mode into it.
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        // reload reads adapter and emptyView, so it runs last.
        reload();
    }

    @Override
    protected void onDataLoaded(Object args, Object data) {
        // A result that arrives before onViewReady has built the adapter is dropped.
        if (adapter == null) {
            return;
        }

        ArgBundle argBundle = (ArgBundle) args;
        // args is the bundle from reload: slot 0 is the permission flag and slot 1 is whether the
        // media scanner was running.
        boolean immediately = (boolean) argBundle.get(0);
        boolean refreshing = (boolean) argBundle.get(1);
        ArgBundle dataBundle = (ArgBundle) data;
        List<MediaItem> videoItems = (List<MediaItem>) dataBundle.get(0);
        List<MediaItem> lastPlayedItems = (List<MediaItem>) dataBundle.get(1);
        Pair<Integer, List<MediaItem>> videoListData = new Pair<>(-1, videoItems);
        adapter.setSelectMode(isSelectorMode());
        adapter.setItems(videoItems);

        boolean empty = adapter.getItemCount() == 0;
        // Loading stays up only for an empty list with permission granted and no scan running, the
        // same rule reload uses. For example, an empty list without permission shows the empty
        // text instead.
        boolean loading = empty && immediately && !refreshing;
        emptyView.setEmptyVisible(empty && !loading);
        emptyView.setLoadingVisible(loading);

        // The pull gesture stays available while rows exist, or while the list is empty but a scan
        // with permission is running.
        refreshLayout.setEnabled(!empty || (immediately && refreshing));
        refreshLayout.setRefreshing(false);
        // Preselection runs once; the index is checked against the loaded videos before that item
        // goes into selectedItems.
        if (isSelectorMode() && !loaded) {
            int selectIndex = getSelectIndex();
            if (selectIndex != -1 && selectIndex < ((List<MediaItem>) videoListData.second).size()) {
                adapter.selectedItems.add((((List<MediaItem>) videoListData.second).get(selectIndex)));
            }
            layoutManager.scrollToPosition(selectIndex);
        }

        // The last-played row needs the setting on, a non-empty last-played set, folder id -1 and
        // no selector mode, which matches where getItemViewType places it.
        boolean hasLastPlayed = showLastPlayed && lastPlayedItems != null && !lastPlayedItems.isEmpty() && mediaSet.getFolderId() == -1 && !isSelectorMode();
        adapter.setLastPlayed(hasLastPlayed);
        lastPlayedItem = hasLastPlayed ? lastPlayedItems.get(0) : null;

        // RecyclerView appends decorations without checking for duplicates, so removing the
        // divider first keeps a single copy, which is then redrawn with the new flags.
        recyclerView.removeItemDecoration(divider);
        divider.setHasLastPlayed(hasLastPlayed);
        divider.setHeaderDividerEnabled(activity instanceof VideoMainActivity && mediaSet.getFolderId() != -1);
        recyclerView.addItemDecoration(divider);

        // Inside the editor, the title count is refreshed and the activity finishes once the
        // reloaded list is empty.
        if (activity instanceof VideoEditActivity) {
            adapter.notifyCountChanged();
            if (adapter.copyItems().isEmpty()) {
                ((BaseActivity) activity).finish();
            }
        } else if (SettingsManager.getInstance().isScrollLastMedia()) {
            MediaItem currentItem = VideoController.getInstance().getCurrentItem();
            // If last-played items exist and the current item's id is -1, the index of the first
            // last-played video is used; otherwise the index of the current item is used. One row
            // is added for the last-played row and one for the header. For example, index 4 with
            // the last-played row shown scrolls to row 6.
            int position = !lastPlayedItems.isEmpty() && currentItem.getId() == -1 ? videoItems.indexOf(lastPlayedItems.get(0)) : videoItems.indexOf(VideoController.getInstance().getCurrentItem());
            if (hasLastPlayed) {
                position += 1;
            }
            layoutManager.scrollToPosition(position + 1);
        }
        loaded = true;
    }

    @Override
    public void showMenu(View view) {
        // Rapid repeated taps are dropped by ClickThrottle before any menu is built.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        new VideoMainMenu(activity, 4).show(view);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid mode has more than one span; the existing manager keeps its span lookup
        // and just receives the new count.
        if (VideoPreferences.getInstance().getSubVideoViewType() == 0 && layoutManager != null) {
            int spanCount = (ScreenUtil.isTablet(activity) || ScreenUtil.isLandscape(newConfig)) ? 3 : 2;
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void onDestroyView() {
        // The banner helper is called before the base class tears the view down.
        nativeBanner.refreshAds();
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(ValueFilter valueFilter) {
        // Events whose filter reports none are ignored; any other value reloads the list.
        if (valueFilter.isNotNone()) {
            reload();
        }
    }

    @Subscribe
    public void onResumeStatusChange(ResumeStatusEvent resumeStatusEvent) {
        reload();
    }

    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent subtitlePositionEvent) {
        // Matching uses equals, so every listed item equal to the event's item takes its values
        // through copyFrom. No notify is sent, so visible rows show the change only on their next
        // bind.
        MediaItem mediaItem = subtitlePositionEvent.getMediaItem();
        List<MediaItem> data = adapter.items;
        if (mediaItem == null || data == null) {
            return;
        }
        for (MediaItem item : data) {
            if (mediaItem.equals(item)) {
                item.copyFrom(mediaItem);
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(MediaItemWrapper mediaItemWrapper) {
        // Any subtitle change reloads through the same path as a pull.
        onRefresh();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Skipped until the adapter exists. The divider is re-added with the theme's color, and
        // every row rebinds so the holders apply the new theme.
        if (adapter != null) {
            recyclerView.removeItemDecoration(divider);
            divider.setDividerColor(theme.getDividerColor());
            recyclerView.addItemDecoration(divider);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent layoutChangeEvent) {
        // Only events of type 1 change this list's layout.
        if (layoutChangeEvent.getType() == 1) {
            updateLayoutManager(layoutChangeEvent.getViewType(), ((BaseActivity) activity).getResources().getConfiguration());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_fragment_video;
    }

    @Override
    protected void reload() {
        // The loading view shows only with permission, an empty adapter and no running scan, and
        // the empty text is hidden until onDataLoaded decides. The two flags travel as the bundle
        // that loadData reads as its data and onDataLoaded reads as its args.
        boolean hasPermission = PermissionUtils.hasPermissions(activity, PermissionUtils.GROUP_VIDEO);
        boolean isScanning = MediaScanner.getInstance().isScanning();
        boolean isEmpty = adapter.getItemCount() == 0;
        boolean isLoading = hasPermission && isEmpty && !isScanning;
        emptyView.setLoadingVisible(isLoading);
        emptyView.setEmptyVisible(false);
        super.loadInBackground(ArgBundle.of(hasPermission, isScanning));
    }

    /**
     * Row order is header (when present), then last-played (when present), then videos with ad
     * rows placed in between by AdPositionHelper. Data indices are mapped through mapBackward
     * and toViewPosition.
     */
    public class VideoAdapter extends RecyclerView.Adapter {
        /**
         * 0 is the grid, 1 the detail row, and any other value the name-only row; video rows
         * return this value as their row type.
         */
        public int viewMode;
        public boolean selectMode;
        public boolean hasLastPlayed;
        /**
         * Holds the list passed to setItems without copying it; copyItems gives callers a separate
         * list.
         */
        private List items;
        /**
         * Null until select mode is first enabled.
         */
        private List selectedItems;
        private LayoutInflater inflater;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Tells the banner helper how many rows come before the videos, using the state at
            // construction time.
            nativeBanner.setAdCount(getHeaderType());
        }

        /**
         * Acts only in select mode: it rebinds every row and, inside the editor, shows the number
         * of picks in the title.
         */
        private void notifyCountChanged() {
            if (selectMode) {
                notifyDataSetChanged();
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).updateTitle(selectedItems.size());
                }
            }
        }

        /**
         * Counts the rows before the first video. Select or folder mode has 1 for the header.
         * Folder id -1 has the header plus 1 when the last-played row is shown. Any other case has
         * 0. For example, all videos with the last-played row gives 2.
         */
        private int getHeaderType() {
            if (selectMode || isFolderMode()) {
                return 1;
            }
            if (mediaSet.getFolderId() == -1) {
                return hasLastPlayed ? 2 : 1;
            }
            return 0;
        }

        /**
         * Returns a new list, empty when items is null, so menus, the player and the header
         * receive a list separate from items.
         */
        private List copyItems() {
            List data = new ArrayList<>();
            if (items != null) {
                data.addAll(items);
            }
            return data;
        }

        @Override
        public int getItemCount() {
            // The video count is mapped through the banner helper, so the total includes the
            // header, last-played and ad rows.
            return nativeBanner.toViewPosition(ListUtils.size(items));
        }

        // 7: header, 6: last played item, 5000: native ad, otherwise the view mode
        @Override
        public int getItemViewType(int position) {
            if (selectMode || isFolderMode()) {
                if (position == 0) {
                    return 7;
                }
            } else if (mediaSet.getFolderId() == -1) {
                if (position == 0) {
                    return 7;
                }
                if (hasLastPlayed && position == 1) {
                    return 6;
                }
            }
            // Ad positions are checked only after the fixed top rows, so row 0 and the last-played
            // row are never ad rows.
            if (nativeBanner.isAdPosition(position)) {
                return 5000;
            }
            return viewMode;
        }

        public List getSelectedItems() {
            return selectedItems;
        }

        public void setItems(List items) {
            this.items = items;
            if (selectedItems != null && items != null) {
                // Picks that are no longer listed, such as deleted or hidden videos, are dropped.
                selectedItems.retainAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * The leading row count is recomputed, because the last-played row moves every video down
         * by one.
         */
        public void setLastPlayed(boolean hasLastPlayed) {
            this.hasLastPlayed = hasLastPlayed;
            nativeBanner.setAdCount(getHeaderType());
        }

        /**
         * The header count depends on selectMode, so it is recomputed; the banner helper is also
         * disabled on every call.
         */
        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            nativeBanner.setAdCount(getHeaderType());
            nativeBanner.setEnabled(false);
            if (this.selectMode && selectedItems == null) {
                // The selection list is created only the first time select mode is set, so
                // reloads keep the user's picks.
                selectedItems = new ArrayList<>();
            }
        }

        /**
         * No notify is sent here; updateLayoutManager sets a new layout manager right after this
         * call, which lays the rows out again.
         */
        public void setViewMode(int viewMode) {
            this.viewMode = viewMode;
            nativeBanner.setEnabled(false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is read from the holder, so an ad row binds as an ad before any other
            // branch is considered; the remaining branches mirror getItemViewType's layout of the
            // top rows.
            int viewType = holder.getItemViewType();
            if (viewType == 5000) {
                ((AdPositionHelper.AdViewHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
            } else if (selectMode || isFolderMode()) {
                if (position == 0) {
                    ((HeaderHolder) holder).bind(copyItems());
                } else {
                    // mapBackward turns the row position into an index into items.
                    MediaItem item = (MediaItem) items.get(nativeBanner.mapBackward(position));
                    if (viewMode == 1) {
                        ((DetailVideoHolder) holder).bind(item);
                    } else if (viewMode == 0) {
                        ((GridVideoHolder) holder).bind(item);
                    } else {
                        ((VideoListHolder) holder).bind(item);
                    }
                }
            } else if (mediaSet.getFolderId() == -1) {
                if (position == 0) {
                    ((HeaderHolder) holder).bind(copyItems());
                } else if (hasLastPlayed && position == 1) {
                    ((LastPlayedHolder) holder).bind(viewMode == 2);
                } else {
                    MediaItem item = (MediaItem) items.get(nativeBanner.mapBackward(position));
                    if (viewMode == 1) {
                        ((DetailVideoHolder) holder).bind(item);
                    } else if (viewMode == 0) {
                        ((GridVideoHolder) holder).bind(item);
                    } else {
                        ((VideoListHolder) holder).bind(item);
                    }
                }
            } else {
                // Sets other than folder id -1, outside select and folder mode, have no top rows.
                MediaItem item = (MediaItem) items.get(nativeBanner.mapBackward(position));
                if (viewMode == 1) {
                    ((DetailVideoHolder) holder).bind(item);
                } else if (viewMode == 0) {
                    ((GridVideoHolder) holder).bind(item);
                } else {
                    ((VideoListHolder) holder).bind(item);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // These types match getItemViewType: ad, last-played, header, then the grid and detail
            // layouts, with any other value falling back to the name-only row.
            if (viewType == 5000) {
                return new AdPositionHelper.AdViewHolder(nativeBanner.createAdContainer(R.layout.video_layout_native_banner_item));
            }
            if (viewType == 6) {
                return new LastPlayedHolder(inflater.inflate(R.layout.video_layout_video_list_item_last_played, parent, false));
            }
            if (viewType == 7) {
                return new HeaderHolder(inflater.inflate(R.layout.video_layout_video_list_item_top, parent, false));
            }
            if (viewType == 0) {
                return new GridVideoHolder(inflater.inflate(R.layout.video_list_item_grid, parent, false));
            }
            if (viewType == 1) {
                return new DetailVideoHolder(inflater.inflate(R.layout.video_fragment_video_item, parent, false));
            }
            return new VideoListHolder(inflater.inflate(R.layout.video_list_item_full_name, parent, false));
        }
    }

    /**
     * Shows lastPlayedItem with its thumbnail, resume progress and played/total time. A tap
     * re-reads the last-played set and starts playback.
     */
    private class LastPlayedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout root;
        AppCompatImageView imageView, playedIcon;
        SeekBar progressBar;
        TextView nameText, timeText;
        TextView lastPlay1Text, lastPlay2Text;
        TextView percentText;

        public LastPlayedHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.last_played_item_root);
            imageView = itemView.findViewById(R.id.video_image);
            playedIcon = itemView.findViewById(R.id.video_played_icon);
            progressBar = itemView.findViewById(R.id.progressBar);
            nameText = itemView.findViewById(R.id.video_name);
            timeText = itemView.findViewById(R.id.video_play_time);
            lastPlay1Text = itemView.findViewById(R.id.last_play1);
            lastPlay2Text = itemView.findViewById(R.id.last_play2);
            percentText = itemView.findViewById(R.id.txt_video_last_played_percent);
            // Corners are rounded only for a positive small padding.
            int lastPlayedPadding = MediaMenuHelper.getSmallPadding(activity);
            if (lastPlayedPadding > 0) {
                ImageUtils.setCornerRadius(imageView, lastPlayedPadding);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * isGrid is true when the adapter's view mode is 2. It then uses the grid image size and
         * 8px vertical root padding; otherwise it uses a fixed 134x100dp image with no padding.
         */
        public void bind(boolean isGrid) {
            ViewGroup.LayoutParams imageLp = imageView.getLayoutParams();
            if (isGrid) {
                imageLp.width = ImageUtil.getGridImageSize(activity)[0];
                imageLp.height = ImageUtil.getGridImageSize(activity)[1];
                root.setPadding(0, 8, 0, 8);
            } else {
                imageLp.width = DensityUtil.dp2px(activity, 134.0F);
                imageLp.height = DensityUtil.dp2px(activity, 100.0F);
                root.setPadding(0, 0, 0, 0);

            }
            imageView.setLayoutParams(imageLp);
            if (lastPlayedItem != null) {
                int drawableId = ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.video_default_image_black : R.drawable.video_default_image_white;
                ImageLoader.load(imageView, new ImageRequest(lastPlayedItem).placeholder(drawableId));
                // A non-positive duration shows zero progress, so the division below is never
                // reached with it.
                if (lastPlayedItem.getDuration() <= 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(lastPlayedItem.getResumePosition() * 100 / lastPlayedItem.getDuration());
                }
                nameText.setText(TextUtils.isEmpty(lastPlayedItem.getTitle()) ? ((BaseActivity) activity).getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(lastPlayedItem));
                String playTime = TimeFormatter.formatTime(lastPlayedItem.getResumePosition());
                String duration = (lastPlayedItem.getDuration() <= 0) ? getString(R.string.video_unknown) : TimeFormatter.formatTime(lastPlayedItem.getDuration());
                // The percentage is resume*100/duration in integer math; for example, resume 30000
                // of 120000 gives 25. When it rounds down to 0, the bar, the percentage and the
                // first label hide and the second label shows, as in the no-progress branch.
                if (lastPlayedItem.getDuration() > 0 && lastPlayedItem.getResumePosition() > 0 && SettingsManager.getInstance().isShowPlayProgress()) {
                    int percent = lastPlayedItem.getResumePosition() * 100 / lastPlayedItem.getDuration();
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    percentText.setText(percent + "%");
                    percentText.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay1Text.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay2Text.setVisibility(percent == 0 ? View.VISIBLE : View.GONE);
                } else {
                    lastPlay1Text.setVisibility(View.GONE);
                    lastPlay2Text.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                }

                timeText.setText(playTime + " / " + duration);
                // Theming is applied after all text is set, with the activity as the click
                // handler.
                ThemeManager.getInstance().applyTheme(itemView, (ItemClickHandler) activity);
            }
        }

        @Override
        public void onClick(View v) {
            // The last-played set is queried again on a background executor instead of using
            // lastPlayedItem, and playback is started through the main handler.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaSet lastPlayVideo = new MediaSet(-2);
                    List<MediaItem> items = MediaDao.getSetItems(1, lastPlayVideo, true);
                    if (items.isEmpty()) {
                        // An empty result shows a toast and starts nothing.
                        ToastUtil.show(activity, R.string.video_none_last_play_video);
                    } else {
                        MediaItem item = items.get(0);
                        List<MediaItem> data = ImageUtil.getPlayList(item);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.doLastPlayClicked(activity, data, item);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shared by the three video row layouts. It holds the bound item and handles the selector, the
     * more button, tap-to-play and long-press to edit.
     */
    private abstract class BaseVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MediaItem item;
        ImageView moreImage;
        TextView recentFlag;
        ImageView selectorImage;

        public BaseVideoHolder(View itemView) {
            super(itemView);
            moreImage = itemView.findViewById(R.id.image_more);
            recentFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            itemView.setOnClickListener(this);
            moreImage.setOnClickListener(this);
            // Long-press editing is wired only for sets with a negative folder id.
            if (mediaSet.getFolderId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(MediaItem data) {
            item = data;
            moreImage.setVisibility(adapter.selectMode ? View.GONE : View.VISIBLE);
            selectorImage.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);
            // The recent flag is reset on each bind because holders are recycled. It is then
            // hidden in select mode and for folder id -14, and otherwise follows isRecentlyAdded.
            recentFlag.setVisibility(View.VISIBLE);
            if (adapter.selectMode) {
                recentFlag.setVisibility(View.GONE);
                selectorImage.setSelected(adapter.selectedItems.contains(data));
            } else if (mediaSet.getFolderId() != -14) {
                recentFlag.setVisibility(VideoPlayUtils.isRecentlyAdded(data) ? View.VISIBLE : View.GONE);
            } else {
                recentFlag.setVisibility(View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView, (ItemClickHandler) activity);
        }

        @Override
        public void onClick(View view) {
            // In select mode any tap, including one on the more button, toggles membership; the
            // selector image's current state decides whether to add or remove.
            if (adapter.selectMode) {
                if (selectorImage.isSelected()) {
                    selectorImage.setSelected(false);
                    adapter.selectedItems.remove(item);
                } else {
                    selectorImage.setSelected(true);
                    adapter.selectedItems.add(item);
                }
                adapter.notifyCountChanged();
            } else if (view == moreImage) {
                MediaMenuHelper.showMediaItemMenu((BaseActivity) activity, mediaSet, adapter.copyItems(), item, 1, view);
            } else {
                // The player's tag is the item's parent path within this set, and a copy of the
                // whole list becomes the play list.
                VideoController.getInstance().setTag(VideoPlayUtils.getParentPath(mediaSet, item));
                VideoPlayOpener.doVideoItemClicked(activity, adapter.copyItems(), item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (adapter.selectMode) {
                return false;
            }
            // Position is the item's index in items, not its row, so header and ad rows do not
            // shift it.
            int position = adapter.items.indexOf(item);
            VideoEditActivity.startEditor(activity, mediaSet, position);
            return true;
        }
    }

    /**
     * Row without a thumbnail that shows the title, the duration (or size in select mode) and the
     * resume progress.
     */
    private class VideoListHolder extends BaseVideoHolder {
        TextView nameText, timeText;
        SeekBar progressBar;
        TextView percentText;
        View percentLayout;

        public VideoListHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            timeText = itemView.findViewById(R.id.tv_video_time);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem data) {
            super.bind(data);
            nameText.setText(TextUtils.isEmpty(data.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(data));
            // Progress shows when the duration is known and either the item has a resume point or
            // the set has folder id -2, and the setting is on. INVISIBLE keeps the block's space
            // in the row.
            if (data.getDuration() > 0 && (data.getResumePosition() > 0 || mediaSet.getFolderId() == -2) && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = data.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / data.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // In select mode the second line shows the file size instead of the duration.
            if (adapter.selectMode) {
                if (data.getSize() > 0) {
                    timeText.setText(TimeFormatter.formatSize(activity, data.getSize()));
                } else {
                    timeText.setText(getString(R.string.video_unknown));
                }
            } else if (data.getDuration() <= 0) {
                timeText.setText(getString(R.string.video_unknown));
            } else {
                timeText.setText(TimeFormatter.formatTime(data.getDuration()));
            }
            // The theme color is applied only when highlighting is on and this item is the one
            // playing.
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoHelper.isPlayingItem(data)) {
                nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * Grid cell with a thumbnail, duration, size and progress; it uses the same progress rule as
     * the name-only row.
     */
    private class GridVideoHolder extends BaseVideoHolder {
        TextView nameText, timeText;
        TextView sizeText;
        ImageView frameImage;
        SeekBar progressBar;
        TextView percentText;
        View percentLayout;

        public GridVideoHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            timeText = itemView.findViewById(R.id.tv_video_time);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            frameImage = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
            int framePadding = MediaMenuHelper.getSmallPadding(activity);
            if (framePadding > 0) {
                ImageUtils.setCornerRadius(frameImage, framePadding);
            }
        }

        @Override
        public void bind(MediaItem data) {
            super.bind(data);
            nameText.setText(TextUtils.isEmpty(data.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(data));
            if (data.getDuration() <= 0) {
                timeText.setText(getString(R.string.video_unknown));
            } else {
                timeText.setText(TimeFormatter.formatTime(data.getDuration()));
            }
            if (data.getSize() > 0) {
                sizeText.setText(TimeFormatter.formatSize(activity, data.getSize()));
            } else {
                sizeText.setText(getString(R.string.video_unknown));
            }
            if (data.getDuration() > 0 && (data.getResumePosition() > 0 || mediaSet.getFolderId() == -2) && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = data.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / data.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // The thumbnail loads with the default placeholder until the image arrives.
            ImageLoader.load(frameImage, new ImageRequest(data).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoHelper.isPlayingItem(data)) {
                nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * Detail row that adds the modification date. Unlike the other two rows, it sets the progress
     * block to GONE when hidden, so the block takes no space.
     */
    private class DetailVideoHolder extends BaseVideoHolder {
        TextView nameText, timeText, dateText;
        TextView sizeText;
        TextView percentText;
        ImageView frameImage;
        SeekBar progressBar;
        View percentLayout;

        public DetailVideoHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            timeText = itemView.findViewById(R.id.tv_video_time);
            dateText = itemView.findViewById(R.id.tv_video_date);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            frameImage = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
            int framePadding = MediaMenuHelper.getSmallPadding(activity);
            if (framePadding > 0) {
                ImageUtils.setCornerRadius(frameImage, framePadding);
            }
        }

        @Override
        public void bind(MediaItem data) {
            super.bind(data);
            nameText.setText(TextUtils.isEmpty(data.getTitle()) ? getString(R.string.video_unknown) : VideoPlayUtils.getDisplayName(data));
            if (data.getDuration() <= 0) {
                timeText.setText(getString(R.string.video_unknown));
            } else {
                timeText.setText(TimeFormatter.formatTime(data.getDuration()));
            }
            if (data.getSize() > 0) {
                sizeText.setText(TimeFormatter.formatSize(activity, data.getSize()));
            } else {
                sizeText.setText(getString(R.string.video_unknown));
            }
            // Dates at or below zero show the unknown label; other dates are formatted as
            // yyyy-MM-dd.
            if (data.getDateModified() <= 0) {
                dateText.setText(getString(R.string.video_unknown));
            } else {
                dateText.setText(DateFormatUtils.format(data.getDateModified(), "yyyy-MM-dd"));
            }
            if (data.getDuration() > 0 && (data.getResumePosition() > 0 || mediaSet.getFolderId() == -2) && SettingsManager.getInstance().isShowPlayProgress()) {
                int position = data.getResumePosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / data.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(frameImage, new ImageRequest(data).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            if (SettingsManager.getInstance().isHighlightPlaying() && VideoHelper.isPlayingItem(data)) {
                nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * Top row with the video count and total size; in selector mode its selector works as
     * select-all.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemClickHandler {
        TextView countText, sizeText;
        ImageView selectorImage;

        public HeaderHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_video_count);
            sizeText = itemView.findViewById(R.id.tv_videos_size);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            selectorImage.setOnClickListener(this);
        }

        void bind(List<MediaItem> data) {
            // Exactly one video uses the singular string; any other count, including zero, fills
            // the plural string.
            if (data.size() == 1) {
                countText.setText(R.string.video_list_video_count);
            } else {
                countText.setText(getString(R.string.video_list_videos_count, data.size() + ""));
            }
            sizeText.setText(TimeFormatter.formatSize(activity, ImageUtil.getTotalSize(data)));
            // The selector is hidden in folder mode and for the main activity's folder id -1 set.
            // In selector mode it shows only while the adapter is in select mode, and it is
            // checked when the selected count equals the item count.
            if (isFolderMode() || ((activity instanceof VideoMainActivity) && mediaSet.getFolderId() == -1)) {
                selectorImage.setVisibility(View.INVISIBLE);
            } else if (isSelectorMode()) {
                selectorImage.setVisibility(adapter.selectMode ? View.VISIBLE : View.INVISIBLE);
                selectorImage.setSelected(adapter.selectedItems.size() == adapter.copyItems().size());
            }
            ThemeManager.getInstance().applyTheme(itemView, (ItemClickHandler) activity);
        }

        @Override
        public boolean applyTheme(Theme theme, Object data, View view) {
            VideoHelper.ignoreClick(theme, data, view);
            return false;
        }

        @Override
        public void onClick(View view) {
            // The selection is cleared first, so turning select-all on holds exactly the current
            // items with no duplicates, and turning it off leaves none.
            adapter.selectedItems.clear();
            if (selectorImage.isSelected()) {
                selectorImage.setSelected(false);
            } else {
                selectorImage.setSelected(true);
                adapter.selectedItems.addAll(adapter.copyItems());
            }
            adapter.notifyCountChanged();
        }
    }
}
