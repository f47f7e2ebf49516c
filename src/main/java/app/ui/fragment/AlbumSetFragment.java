/*
 * Shows a list or grid of music sets of one kind, chosen by setId, with an optional header row, ad
 * slots and footer. The flow runs from onViewReady, which builds the position helper, adapter,
 * layout manager and empty view, and then calls onPlayListChanged. That call reloads through
 * loadData, and onDataLoaded fills the adapter and index bar. Later list or set change events
 * reload the same way. Position mapping goes through listItemHelper, which both the grid span
 * lookup and the adapter use. Scroll position is saved to DialogDataStore when a row is tapped and
 * restored after each load and on resume.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import decoration.SpaceItemDecoration;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.common.WidgetUiHelper;
import app.dialog2.BaseThemeFragment;
import app.dialog3.AlbumSortDialog;
import app.dialog3.ArtistSortDialog;
import app.dialog3.GenreSortDialog;
import app.dialog3.PlaylistSortDialog;
import app.dialog3.SetActionDialog;
import app.event.MusicListChangedEvent;
import app.event.MusicSetChangedEvent;
import app.image.CoverLoader;
import app.image.CoverResolver;
import app.list.SectionScrollAdapter;
import app.audioui.FolderFooterHolder;
import app.audioui.RecyclerEmptyModel;
import app.music.AdPositionHelper;
import app.music.MusicControlUtil;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.TextSpanUtils;
import data.MusicDataManager;
import skin.Theme;
import skin.ThemeManager;
import ui.popup.GridSizeRadioItem;
import ui.popup.MusicListPopup;
import util.ClickGuard;
import util.DensityUtil;
import util.DialogDataStore;
import util.FileUtils;
import util.ListUtils;
import util.ScreenUtil;
import util.ViewUtils;

import java.io.File;
import java.util.List;

/**
 * Fragment whose behaviour branches on setId throughout: extra list entries, column count, header
 * title, sort dialog and row layout all depend on it.
 */
public class AlbumSetFragment extends BaseThemeFragment {


    /**
     * Read from the arguments in readArguments, falling back to -5; public so it can be read
     * without the Bundle.
     */
    public int setId;
    /**
     * When true, listItemHelper is given one ad slot instead of none.
     */
    private boolean showRandomItem;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyHelper;
    private RecyclerIndexController indexBarHelper;
    /**
     * Stored grid preference, not the column count: 0 for setId -6, and 1 to 3 select a grid with
     * one more column than the value. SetViewHolder.bind also reads it to size the menu button.
     */
    private int spanCount;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Converts between indices in the set list and adapter positions, accounting for the header,
     * ad slots and, for setId -6, one extra entry.
     */
    private AdPositionHelper listItemHelper;
    private RecyclerView.ItemDecoration itemDecoration;
    private AlbumSetAdapter adapter;
    
    /**
     * Result handed from loadData to onDataLoaded; onDataLoaded casts the result object back to
     * this type.
     */
    private static class AlbumData {
        List<MusicSet> items;
        int mode;
    }

    /**
     * Stores both values in the argument Bundle so they are read back by readArguments inside
     * onViewReady, not through constructor fields.
     */
    public static AlbumSetFragment newInstance(int setId, boolean showRandomItem) {
        AlbumSetFragment fragment = new AlbumSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        bundle.putBoolean("showRandomItem", showRandomItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the two-argument form with showRandomItem false, so no ad slot is reserved.
     */
    public static AlbumSetFragment newInstance(int setId) {
        return newInstance(setId, false);
    }

    @Override
    public void onDataChanged(Object eventObj) {
        super.onDataChanged(eventObj);
        // Any other event type is ignored, so only changes to tracks or sets trigger a full
        // reload.
        if (!(eventObj instanceof MusicListChangedEvent) && !(eventObj instanceof MusicSetChangedEvent)) {
            return;
        }
        reload();
    }

    @Override
    protected AlbumData loadData(Object arg) {
        AlbumData data = new AlbumData();
        // For setId -6 the list can grow by up to two synthetic sets: one at index 0 and one at
        // the end, each guarded by its own preference that defaults to true.
        data.items = MusicDataManager.getInstance().getMusicSetsByType(setId);
        if (setId == -6) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                // This adds to the list returned by getMusicSetsByType, so that list has to accept
                // changes.
                data.items.add(0, MusicSetUtil.createMusicDirectorySet(activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                data.items.add(MusicSetUtil.createHiddenFoldersSet(activity));
            }
        }
        return data;
    }

    /**
     * Must run after the adapter exists, because it calls adapter.setGridMode. It does nothing
     * while recyclerView is null.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager;
            if (setId == -6) {
                spanCount = 0;
            } else {
                spanCount = MusicPreferences.getInstance().getViewAs(setId);
            }
            // Removed first so that repeated calls, for example after a grid size change, never
            // stack spacing decorations on top of each other.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            // Worked example: a stored value of 2 gives a GridLayoutManager with 3 columns and a
            // decoration sized for 3. Any other value, including 0 for setId -6, falls through to
            // the vertical list.
            if (spanCount == 1 || spanCount == 2 || spanCount == 3) {
                int spanCount = this.spanCount + 1;
                applyItemDecoration(spanCount);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header row before the first ad and each ad slot take the whole row
                        // width. All set cells take one column.
                        if (listItemHelper.isBeforeFirstAd(position) || listItemHelper.isAdPosition(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                manager = gridLayoutManager;
                adapter.setGridMode(true);
            } else {
                // Clears the padding that applyItemDecoration applies in grid mode, since the list
                // layout has no decoration.
                recyclerView.setPadding(0, 0, 0, 0);
                manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            layoutManager = manager;
            recyclerView.setLayoutManager(layoutManager);
            // The index bar maps letters to positions, so it is refreshed whenever the layout
            // manager is swapped.
            if (indexBarHelper != null) {
                indexBarHelper.refresh();
            }
        }
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Runs first because setId and showRandomItem are used immediately below to configure the
        // helper and pick the layout.
        readArguments();
        listItemHelper = new AdPositionHelper(activity, true);
        if (setId == -6) {
            // Accounts for one extra entry in the position mapping when showing setId -6.
            listItemHelper.setExtraCount(1);
        }
        listItemHelper.setAdCount(showRandomItem ? 1 : 0);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        adapter = new AlbumSetAdapter(inflater);
        // Called before setAdapter and after the adapter is built. That order lets setGridMode
        // reach the adapter before any view holders are created.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        emptyHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyHelper.setShowExtraText(true);
        emptyHelper.setShowButton(true);
        emptyHelper.setButtonText(activity.getString(R.string.rescan_library));
        emptyHelper.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanMusicActivity.open(activity, true);
            }
        });
        // The loading state stays until onDataLoaded clears it on the first load result.
        emptyHelper.setLoading(true);
        indexBarHelper = new RecyclerIndexController(recyclerView, (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        indexBarHelper.setAdPositionHelper(listItemHelper);
        // Starts the first load: onPlayListChanged simply calls reload.
        onPlayListChanged();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key also falls back to -5, matching the case where no Bundle exists at
            // all.
            setId = bundle.getInt("setId", -5);
            showRandomItem = bundle.getBoolean("showRandomItem", false);
            return;
        }
        setId = -5;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        emptyHelper.setLoading(false);
        // The adapter keeps the same list instance that loadData built, so both share it.
        AlbumData data = (AlbumData) result;
        if (adapter != null) {
            adapter.setData(data.items);
            // The count comes from listItemHelper.toViewPosition, so whether an empty set list
            // shows the empty view depends on how that mapping treats zero sets.
            if (adapter.getItemCount() == 0) {
                emptyHelper.showEmptyView();
            } else {
                emptyHelper.showList();
            }
            indexBarHelper.setData(data.items);
        }
        // Runs after the new data is bound so that the stored position refers to rows that exist.
        restoreScrollPosition();
    }

    private void restoreScrollPosition() {
        // Both keys must be present to scroll. GridLayoutManager is a subclass of
        // LinearLayoutManager, so the restore applies in grid and list modes alike.
        Object lastPosition = DialogDataStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = DialogDataStore.get("FragmentAlbum_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            int position = (Integer) lastPosition;
            int offset = (Integer) lastOffset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private void saveScrollPosition() {
        // Uses the first attached child: its top edge in pixels is the offset, and its adapter
        // position is the position, matching what scrollToPositionWithOffset expects.
        View currentView = layoutManager.getChildAt(0);
        if (currentView != null) {
            int currentOffset = currentView.getTop();
            int currentPosition = layoutManager.getPosition(currentView);
            // At position 0 with offset 0 nothing is written, so any pair stored earlier stays and
            // is restored later.
            if (currentOffset != 0 || currentPosition != 0) {
                DialogDataStore.put("FragmentAlbum_lastOffset", currentOffset);
                DialogDataStore.put("FragmentAlbum_lastPosition", currentPosition);
            }
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // Only grid layouts use an orientation-dependent decoration. The list layout has none, so nothing
        // needs rebuilding there.
        if (adapter != null && adapter.isGridMode) {
            // The old decoration is dropped and a new one is added with spacing for the new
            // orientation. applyItemDecoration overwrites the itemDecoration field with the new
            // one.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                applyItemDecoration(((GridLayoutManager) manager).getSpanCount());
            }
        }
    }

    /**
     * The first value sets the top and bottom padding and the second the left and right padding of
     * the RecyclerView, and both are passed to the decoration. Since updateLayoutManager passes 2
     * to 4 columns, the landscape factor 8 minus spanCount stays between 4 and 6.
     */
    private void applyItemDecoration(int spanCount) {
        int a;
        int b;
        if (landscape) {
            // In landscape the spacing shrinks as columns grow: with 2 columns it is 6 × 4dp = 24dp,
            // with 4 columns 4 × 4dp = 16dp. Both axes use the same value here, while
            // portrait uses 2dp horizontally and 10dp vertically.
            a = (8 - spanCount) * DensityUtil.dp2px(activity, 4.0f);
            b = a;
        } else {
            b = DensityUtil.dp2px(activity, 2.0f);
            a = DensityUtil.dp2px(activity, 10.0f);
        }
        // The decoration is given the same ad count as the position helper, so it can tell ad rows
        // from set cells.
        itemDecoration = new SpaceItemDecoration(b, a).setAdCount(listItemHelper.getAdCount());
        recyclerView.setPadding(b, a, b, a);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain the recyclerview, layout_list_empty stub and recyclerview_index
        // views that onViewReady looks up.
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewReady(View view) {
        // Shows the list popup anchored at the given view, passing setId and the set list
        // currently held by the adapter.
        new MusicListPopup(activity, setId, adapter.sets).show(view);
    }

    @Override
    public void onPlayListChanged() {
        reload();
    }

    @Override
    public void onDestroyView() {
        // Releases the helper's ads and the index controller before the view hierarchy is torn
        // down.
        listItemHelper.refreshAds();
        indexBarHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved when a row was tapped, so returning from an opened set lands
        // where the user left off.
        restoreScrollPosition();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            // Rebinding every row re-runs the ThemeManager.applyTheme call in onBindViewHolder,
            // which applies the new theme to each visible item.
            adapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Adapter over the loaded sets. View types: 0 for the header, 5000 for ads, 12 for the footer,
     * 2 for grid cells and 1 for list rows.
     */
    private class AlbumSetAdapter extends SectionScrollAdapter {
        private List<MusicSet> sets;
        private LayoutInflater inflater;
        private boolean isGridMode;

        AlbumSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // Converts the set count into an adapter position count, so header, ad and extra rows
            // are included.
            return listItemHelper.toViewPosition(ListUtils.size(sets));
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it follows position, not the set shown there.
            return (long) position;
        }

        public void setData(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean isGrid) {
            isGridMode = isGrid;
        }

        @Override
        protected int getRowHeight(int position) {
            // Row height estimates used for section scrolling: position 0 is the header, which is
            // 40dp. Position 2 gets a computed grid height in grid mode and the standard list item
            // height otherwise. All other positions use the list item height.
            if (position == 0) {
                return DensityUtil.dp2px(activity, 40.0f);
            }
            if (position == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int margin;
                    int shadow;
                    if (landscape) {
                        margin = (8 - spanCount) * DensityUtil.dp2px(activity, 4.0f);
                        shadow = margin;
                    } else {
                        margin = DensityUtil.dp2px(activity, 2.0f);
                        shadow = DensityUtil.dp2px(activity, 10.0f);
                    }
                    // The estimated grid row height is the cell width minus the horizontal
                    // margins, plus the vertical shadow on both sides, plus 64dp for the text. For
                    // example, on a 1080px screen with 3 columns at density 3 in portrait,
                    // 360 − 12 + 60 + 192 = 600px.
                    return ((ScreenUtil.getScreenWidth(activity) / spanCount) - (margin * 2)) + (shadow * 2) + DensityUtil.dp2px(activity, 64.0f);
                }
            }
            return WidgetUiHelper.getListItemHeight(activity);
        }

        @Override
        public int getItemViewType(int position) {
            // The order of checks matters: the header is tested before ads, and the trailing
            // footer before the grid or list row type.
            if (listItemHelper.isBeforeFirstAd(position)) {
                return 0;
            }
            if (listItemHelper.isAdPosition(position)) {
                return 5000;
            }
            // Takes the real set count so the helper can tell whether this position is the footer
            // after the last set.
            if (listItemHelper.hasTrailingAd(position, ListUtils.size(sets))) {
                return 12;
            }
            if (isGridMode) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer is themed once when it is created, so binding it does nothing.
            if (holder.getItemViewType() == 12) {
                return;
            }
            if (holder.getItemViewType() == 5000) {
                ((AdPositionHelper.AdViewHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 0) {
                ((HeaderViewHolder) holder).updateCount(ListUtils.size(sets));
            } else {
                ((SetViewHolder) holder).bind(sets.get(listItemHelper.mapBackward(position)));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                // Ad holders wrap a container built by the helper from the native banner layout.
                return new AdPositionHelper.AdViewHolder(listItemHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            if (viewType == 12) {
                FolderFooterHolder footerHolder = new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
                footerHolder.bind(ThemeManager.getInstance().getCurrentTheme());
                return footerHolder;
            } else if (viewType == 0) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            } else {
                if (viewType == 2) {
                    return new SetViewHolder(inflater.inflate(R.layout.fragment_album_grid_item_2, parent, false));
                }
                // List rows for setId -6 use the folder row layout. Other ids use the standard
                // list row.
                if (setId == -6) {
                    return new SetViewHolder(inflater.inflate(R.layout.fragment_album_folder_item, parent, false));
                }
                return new SetViewHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
            }
        }
    }

    
    /**
     * Row or grid cell for one MusicSet. The same instance handles taps on the row and on its menu
     * button, as well as long presses.
     */
    private class SetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView cover;
        TextView descView;
        MusicSet musicSet;
        ImageView menuButton;
        TextView artistView;
        TextView titleView;

        SetViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            TextSpanUtils.applyTextStyle(titleView, artistView);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Middle truncation for setId -5 keeps both the start and the end of long second-line
            // text visible.
            if (setId == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Picks the cover fallback by set id. Set id -6 resolves it from the parent folder of the
         * set name. In grid mode the menu button is resized first.
         */
        public void bind(MusicSet set) {
            musicSet = set;
            if (set.getId() == -6) {
                CoverLoader.loadSetCover(cover, set, CoverResolver.resolveFolderCover(FileUtils.getParentPath(set.getName())));
            } else if (adapter.isGridMode) {
                ViewGroup.LayoutParams params = menuButton.getLayoutParams();
                // A stored spanCount of 1 means 2 columns, where the cell is wide enough for a
                // 40dp menu button. With 3 or 4 columns it shrinks to 24dp.
                if (spanCount == 1) {
                    params.height = DensityUtil.dp2px(activity, 40.0f);
                    params.width = DensityUtil.dp2px(activity, 40.0f);
                } else {
                    params.height = DensityUtil.dp2px(activity, 24.0f);
                    params.width = DensityUtil.dp2px(activity, 24.0f);
                }
                menuButton.setLayoutParams(params);
                CoverLoader.loadSetCover(cover, set, CoverResolver.getDefaultCover(set.getId()));
            } else {
                CoverLoader.loadSetCover(cover, set, CoverResolver.getDefaultCover(set.getId()));
            }
            // The artist line and menu button show only for set ids -14 and -16. Those same ids
            // open their own screens in onClick and are excluded from editing in onLongClick.
            boolean visible = set.getId() == -14 || set.getId() == -16;
            ViewUtils.setVisible(artistView, visible);
            ViewUtils.setVisible(menuButton, visible);
            if (descView != null) {
                ViewUtils.setVisible(descView, true);
            }
            if (visible) {
                // The 24dp right padding keeps the title clear of the menu button when that button
                // is shown.
                titleView.setPadding(0, 0, DensityUtil.dp2px(activity, 24.0f), 0);
            } else {
                titleView.setPadding(0, 0, 0, 0);
            }
            if (set.getId() == -6) {
                // For set id -6 the name is treated as a path and only its last segment is shown;
                // for example "/music/Rock" gives "Rock".
                titleView.setText(new File(set.getName()).getName());
            } else {
                titleView.setText(set.getName());
            }
            if (set.getId() == -6) {
                // For set id -6 the second line shows a track count text, and binding stops here
                // without setting the set title.
                artistView.setText(MusicSetUtil.getTrackText(set.getMusicCount()));
                descView.setVisibility(View.GONE);
                return;
            }
            artistView.setText(MusicSetUtil.getSetTitle(set));
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                // The dialog is shown only when ClickGuard.isAllowed returns true. Otherwise the
                // tap is dropped.
                if (ClickGuard.isAllowed()) {
                    SetActionDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                }
                return;
            }
            // Saved before any navigation so that onResume can scroll back to this row.
            saveScrollPosition();
            if (musicSet.getId() == -16) {
                ActivityMusicDirectory.start(activity);
                return;
            }
            if (musicSet.getId() == -14) {
                ActivityHiddenFolders.start(activity);
                return;
            }
            if (musicSet.getId() == -6) {
                ActivityAlbumMusic.launch(activity, musicSet, false, true);
            } else {
                ActivityAlbumMusic.launch(activity, musicSet, false, true);
            }
            // Reached only for sets that open ActivityAlbumMusic, since the -16 and -14 branches
            // return before this.
            MusicControlUtil.setOpenedFromSet(activity, true);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press opens the set editor with the full list and the row's top edge. It
            // returns true in every case, so the event is consumed even for -14 and -16.
            if (!(musicSet.getId() == -14 || musicSet.getId() == -16)) {
                ActivityMusicSetEdit.launch(activity, setId, adapter.sets, musicSet, v.getTop());
            }
            return true;
        }
    }

    /**
     * Header row with the list title, set count, sort button and grid size button.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View divider;
        private ImageView gridSizeButton;
        private ImageView sortButton;
        private TextView shuffleCountView;
        private TextView shuffleNameView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            shuffleNameView = itemView.findViewById(R.id.music_item_shuffle_name);
            shuffleCountView = itemView.findViewById(R.id.music_item_shuffle_count);
            sortButton = itemView.findViewById(R.id.music_item_sort_by);
            gridSizeButton = itemView.findViewById(R.id.music_item_grid_size);
            divider = itemView.findViewById(R.id.music_item_divider);
            // Titles are set only for setIds -5, -4, -8 and -6. Any other id keeps whatever text
            // the layout defines.
            if (setId == -5) {
                shuffleNameView.setText(R.string.albums);
            } else if (setId == -4) {
                shuffleNameView.setText(R.string.artists);
            } else if (setId == -8) {
                shuffleNameView.setText(R.string.genres);
            } else if (setId == -6) {
                shuffleNameView.setText(R.string.folders);
            }
            sortButton.setOnClickListener(this);
            gridSizeButton.setOnClickListener(this);
            // The same 9dp padding on all sides of both buttons enlarges their touch area around
            // the icon.
            int dp = DensityUtil.dp2px(activity, 9.0f);
            sortButton.setPadding(dp, dp, dp, dp);
            gridSizeButton.setPadding(dp, dp, dp, dp);
        }

        public void updateCount(int size) {
            // The divider is hidden in grid mode and shown in list mode. It is re-evaluated on
            // every bind, so a layout switch updates it.
            if (adapter.isGridMode) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Shows the raw set count, for example "(12)". For setId -6 this includes any entries
            // that loadData added.
            shuffleCountView.setText("(" + size + ")");
        }

        @Override
        public void onClick(View v) {
            // Each setId opens its own sort dialog, and -6 uses PlaylistSortDialog. Other ids do
            // nothing on tap.
            if (v == sortButton) {
                if (setId == -5) {
                    AlbumSortDialog.newInstance().show(getActivityFragmentManager(), null);
                } else if (setId == -4) {
                    ArtistSortDialog.newInstance().show(getActivityFragmentManager(), null);
                } else if (setId == -8) {
                    GenreSortDialog.newInstance().show(getActivityFragmentManager(), null);
                } else if (setId == -6) {
                    PlaylistSortDialog.newInstance().show(getActivityFragmentManager(), null);
                }
            } else if (v == gridSizeButton) {
                // Opens the grid size chooser for this setId, anchored on the tapped button.
                new GridSizeRadioItem(activity, setId).show(v);
            }
        }
    }
}
