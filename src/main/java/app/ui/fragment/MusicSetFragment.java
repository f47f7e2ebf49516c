/*
 * Shows the tracks of one MusicSet in a RecyclerView, with optional leading header and ad rows,
 * drag-to-reorder for sets with positive ids, and a fast-scroll index bar. onViewReady resolves
 * the set, configures sectionHelper (which decides the extra rows and maps adapter positions to
 * indices in the music list), builds the layout manager, adapter, empty-state model and index
 * controller, and then asks for the first load. The loadData hook gathers musics, plus same-name
 * sets for id -4, into a LoadResult. onDataLoaded applies that result to the adapter, empty view,
 * index bar, header view and parent fragment. Player and event callbacks either reload the whole
 * list or only move the highlighted row.
 */
package app.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.BaseThemeFragment;
import app.event.MusicListChangedEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SetsHeaderView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import util.ContextUtil;
import util.DensityUtil;
import util.ListUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import task.TaskQueue;

import app.dialog3.AlbumSortDialog2;
import app.dialog3.MusicMenuDialog;

import app.music.AdPositionHelper;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.TextSpanUtils;

import app.player4.AudioController;
import app.player4.DurationFormatter;
import helper.TimeFormatter;

import skin.Theme;
import skin.ThemeManager;

import app.audioui.RecyclerEmptyModel;

import app.common.WidgetUiHelper;

import app.list.SectionScrollAdapter;

import app.image.CoverLoader;

import data.MusicDataManager;

import executor.BackgroundExecutor;

import ui.popup.MusicSetPopup;

import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;
import app.recycler.ScrollPositionHelper;

public class MusicSetFragment extends BaseThemeFragment {
    /**
     * Set being shown. loadMusicSet fills it before the adapter exists, and the adapter, holders
     * and click handlers all read its id.
     */
    public MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private SetAdapter adapter;
    private RecyclerEmptyModel emptyController;
    private RecyclerIndexController fastScroller;
    private SetsHeaderView shuffleView;
    /**
     * Shared by the span lookup, adapter, drag filter and index controller. Its mapForward and
     * mapBackward convert between indices into the music list and adapter view positions.
     */
    private AdPositionHelper sectionHelper;
    private RecyclerLocationView locationView;

    /**
     * Stores the set under the "set" argument key, which is the same key loadMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet set) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle b = new Bundle();
        b.putParcelable("set", set);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_recyclerview;
    }

    /**
     * musicSet is non-null on exit: with no arguments, or no set stored under "set", it falls back
     * to MusicSetUtil.createTracksSet.
     */
    private void loadMusicSet() {
        Bundle b = getArguments();
        if (b != null) {
            musicSet = b.<MusicSet>getParcelable("set");
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(activity);
        }
    }

    /**
     * createNew carries the landscape flag. For id -1 the manager is always replaced: a two-span
     * grid when the flag is true, a vertical list otherwise. Any other id gets a vertical list
     * once and keeps it on later calls. fastScroller is refreshed only when an existing manager
     * was replaced, so the first call from onViewReady, made before fastScroller is created, never
     * touches it.
     */
    private void updateLayoutManager(boolean createNew) {
        RecyclerView.LayoutManager exist = recyclerView.getLayoutManager();
        boolean hadManager = exist != null;
        boolean changed = false;

        int musicSetType = musicSet.getId();
        boolean isTrackMode = (musicSetType == -1);

        if (isTrackMode) {
            if (createNew) {
                GridLayoutManager manager = new GridLayoutManager(activity, 2);
                // 列表头或广告独占一行，单曲占一列
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Runs on each span query, so spans follow sectionHelper's current row
                        // layout rather than a snapshot.
                        if (sectionHelper.isBeforeFirstAd(position) || sectionHelper.isAdPosition(position)) {
                            return 2;
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(manager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }
            changed = true;
        } else if (!hadManager) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (hadManager && changed) {
            fastScroller.refresh();
        }
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        loadMusicSet();
        // The helper is built with a flag that is false only for id -1. Id -4 also gets
        // shuffleView, which later becomes the view-type-1 header row.
        sectionHelper = new AdPositionHelper(activity, musicSet.getId() != -1);
        if (musicSet.getId() == -4) {
            shuffleView = new SetsHeaderView(activity);
            sectionHelper.setAdCount(1);
        } else if (musicSet.getId() == -1 || musicSet.getId() == -6 || musicSet.getId() == 1 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() > 1) {
            sectionHelper.setAdCount(1);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        // landscape selects the layout: grid when true, list otherwise. onOrientationChanged
        // rebuilds it the same way.
        updateLayoutManager(landscape);

        // Tells RecyclerView that adapter content changes do not change its own size, so item
        // updates skip a full relayout of the list view.
        recyclerView.setHasFixedSize(true);
        adapter = new SetAdapter(inflater);
        // Stable ids are used only for negative ids, where getItemId returns the view position
        // itself.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);

        emptyController = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // A button appears for positive ids and for -1 and -3. The two negative ids get extra text
        // and a rescan action that opens ScanMusicActivity. Positive ids open ActivityMusicSelect
        // for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyController.setShowExtraText(true);
                emptyController.setButtonText(activity.getString(R.string.rescan_library));
            }
            emptyController.setShowButton(true);
            emptyController.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                        ScanMusicActivity.open(activity, true);
                    } else {
                        ActivityMusicSelect.launch(activity, musicSet);
                    }
                }
            });
        }
        // Stays in the loading state until onDataLoaded clears it.
        emptyController.setLoading(true);
        // Only id -1 enables the helper, even though several other ids were given an ad count
        // above.
        sectionHelper.setEnabled(musicSet.getId() == -1);
        // Reordering is attached only for positive ids. The filter rejects positions below the ad
        // count: with a count of 1, row 0 cannot be dragged and rows 1 and up can.
        if (musicSet.getId() > 0) {
            ItemTouchHelper touchHelper = new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
                @Override
                public boolean canDrag(int position) {
                    return position >= sectionHelper.getAdCount();
                }
            }));
            touchHelper.attachToRecyclerView(recyclerView);
        }

        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        // Created after the layout manager, so later updateLayoutManager calls can refresh it. It
        // shares sectionHelper with the adapter.
        fastScroller = new RecyclerIndexController(recyclerView, indexBar);
        fastScroller.setAdPositionHelper(sectionHelper);

        // 强制首次加载
        onPlayListChanged();
    }

    @Override
    protected LoadResult loadData(Object environment) {
        LoadResult loadResult = new LoadResult();
        loadResult.musics = MusicDataManager.getInstance().getMusicList(musicSet);
        if (musicSet.getId() == -4) {
            loadResult.sets = MusicDataManager.getInstance().querySetsByName(musicSet.getName());
        }
        return loadResult;
    }
    @Override
    protected void onDataLoaded(Object environment, Object data) {
        // setData clears the selection first, so selectMusic must follow it to re-highlight the
        // current track. The set's music count is taken from the loaded list, and the
        // empty-or-list choice uses the adapter count.
        emptyController.setLoading(false);
        LoadResult result = (LoadResult) data;
        adapter.setData((List) result.musics);
        musicSet.setMusicCount(ListUtils.size((List) result.musics));
        adapter.selectMusic(AudioController.getInstance().getCurrentMusic());
        if (adapter.getItemCount() == 0) {
            emptyController.showEmptyView();
        } else {
            emptyController.showList();
        }
        fastScroller.setData(adapter.items);

        // 处理 ShuffleView
        if (shuffleView != null) {
            // Every related set is given the artist of the first loaded music before the header
            // view receives the sets.
            if (result.sets != null && result.musics != null) {
                for (MusicSet set : result.sets) {
                    set.setArtist(result.musics.get(0).getArtist());
                }
            }
            shuffleView.setSets(result.sets);
        }
        // A parent AlbumMusicFragment receives the summed durations. For example, tracks of 1000,
        // 2000 and 3000 give 6000, in whatever unit getDuration returns.
        Fragment f = getParentFragment();
        if (f instanceof AlbumMusicFragment) {
            int playTime = 0;
            for (Music a : result.musics) {
                playTime += a.getDuration();
            }
            ((AlbumMusicFragment) f).setPlayTime(playTime);
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        Point cache = ScrollPositionHelper.savePosition(recyclerView);
        updateLayoutManager(landscape);
        ScrollPositionHelper.restorePosition(recyclerView, cache);
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView locationView) {
        super.resetFloatingViews(floatingActionButton, locationView);
        this.locationView = locationView;
        if (locationView != null) {
            locationView.setAllowShown(true);
        }
        updateLocationPosition();
    }

    @Override
    public void onViewReady(View view) {
        new MusicSetPopup(activity, musicSet).show(view);
    }

    @Override
    public void onMusicChanged(final Music music) {
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) recyclerView.postDelayed(this::reload, 500);
        }
        runWhenReady(new TaskQueue.Task("updateMusicSelection") {
            @Override
            public void run() {
                adapter.selectMusic(music);
            }
        }, true);
    }

    @Override
    public void onPlayListChanged() {
        reload();
    }

    @Override
    public void onDataChanged(Object data) {
        super.onDataChanged(data);
        if (data instanceof MusicListChangedEvent) {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        sectionHelper.release();
        fastScroller.release();
        detachLocationView();
        super.onDestroyView();
    }

    /**
     * Does nothing until resetFloatingViews has supplied a location view.
     */
    public void updateLocationPosition() {
        if (locationView != null) {
            locationView.attach(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void detachLocationView() {
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
    }

    /**
     * Works on a copy of the items. An empty list only shows a toast, and a non-empty one is
     * handed to fillEmptyQueue together with the set.
     */
    public void playAll() {
        List<Music> musics = adapter.getItems();
        if (musics.size() == 0) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return;
        }
        AudioController.getInstance().fillEmptyQueue(musicSet, musics);
    }

    /**
     * Carries loadData's output to onDataLoaded. Both fields may be null.
     */
    private static class LoadResult {
        ArrayList<MusicSet> sets;
        ArrayList<Music> musics;
    }

    /**
     * Positions passed in by RecyclerView are view positions that include the header and ad rows,
     * while items holds only musics. sectionHelper converts between the two. selectedPosition is a
     * view position, and orderChanged records unsaved drag moves.
     */
    private class SetAdapter extends SectionScrollAdapter implements ItemMoveListener {
        LayoutInflater inflater;
        List<Music> items;
        int selectedPosition = -1;
        boolean orderChanged;
        private int primaryTextColor;
        private int secondaryTextColor;
        private String sortKey;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Cached once and restored by setPlaying whenever a row stops being the playing one.
            primaryTextColor = activity.getResources().getColor(R.color.color_text_1);
            secondaryTextColor = activity.getResources().getColor(R.color.color_text_2);
        }

        @Override
        protected int getRowHeight(int viewType) {
            if (viewType == 1) {
                return ContextUtil.getDimensionPixelSize(activity, R.dimen.album_recycler_height)+DensityUtil.dp2px(activity, 72.0f);
            }else if(viewType == 2)
            {
                return DensityUtil.dp2px(activity, 40.0f);
            }else {
                return WidgetUiHelper.getListItemHeight(activity);
            }
        }

        /**
         * The flag is cleared before saving, so repeated calls save once per change. The list is
         * copied so that later swaps on the UI thread do not alter the snapshot being written on
         * the executor.
         */
        public void saveOrderIfChanged() {
            if (this.orderChanged) {
                orderChanged = false;
                final List<Music> musics = new ArrayList<>(items);
                int id = musicSet.getId();
                BackgroundExecutor.getExecutor().execute(() -> MusicDataManager.getInstance().saveSortOrder(musics, id));
            }
        }

        /**
         * Resetting selectedPosition stops a stale highlight from landing on a different track.
         * sortKey is read per set id and chooses what MusicHolder.bind shows in the duration slot.
         */
        public void setData(List<Music> items) {
            this.items = items;
            selectedPosition = -1;
            sortKey = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
            notifyDataSetChanged();
        }

        /**
         * Always returns a new list, which is empty when no data has loaded yet.
         */
        public List<Music> getItems() {
            if (this.items == null) return new ArrayList<>();
            return new ArrayList<>(adapter.items);
        }

        /**
         * Only the old and new rows are rebound, each with a boolean payload. For example, moving
         * from 3 to 5 notifies rows 3 and 5. Out-of-range indices such as -1 are skipped.
         */
        public void setSelectedPosition(int index) {
            if (this.selectedPosition != index) {
                int previousIndex = this.selectedPosition;
                this.selectedPosition = index;
                if (previousIndex >= 0 && previousIndex < getItemCount()) notifyItemChanged(previousIndex, false);
                if (index >= 0 && index < getItemCount()) notifyItemChanged(index, true);
            }
        }

        /**
         * indexOf relies on Music.equals and yields -1 when the track is absent or the list is
         * empty. mapForward then turns the list index into the view position used by the highlight
         * and the location view.
         */
        public void selectMusic(Music music) {
            int d = -1;
            if (items != null && !items.isEmpty()) d = items.indexOf(music);
            int index = sectionHelper.mapForward(d);
            setSelectedPosition(index);
            if (locationView != null) {
                locationView.setPosition(index);
            }
        }

        @Override
        public int getItemCount() {
            return sectionHelper.toViewPosition(ListUtils.size(items));
        }

        @Override
        public long getItemId(int viewPosition) {
            if (musicSet.getId() < 0) {
                return viewPosition;
            } else {
                return super.getItemId(viewPosition);
            }
        }

        @Override
        public int getItemViewType(int viewPosition) {
            if (sectionHelper.isBeforeFirstAd(viewPosition)) return shuffleView != null ? 1 : 2;
            if (sectionHelper.isAdPosition(viewPosition)) return 5000;
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new EmptyHolder(shuffleView.getView());
            } else if (viewType == 2) {
                return new HeaderHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            } else if (viewType == 5000) {
                return new AdPositionHelper.AdViewHolder(sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
            } else {
                return new MusicHolder(inflater.inflate(R.layout.fragment_ad_list_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            if (viewType == 5000) {
                ((AdPositionHelper.AdViewHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (viewType == 1) {
                return;
            } else if (holder.getItemViewType() == 2) {
                ((HeaderHolder) holder).setCount(ListUtils.size(items));
            } else {
                Music music = items.get(sectionHelper.mapBackward(position));
                ((MusicHolder) holder).bind(music, position == selectedPosition);
            }
        }

        @Override
        public void onItemMove(int from, int to) {
            if (items == null || from <= -1 || from >= getItemCount() || to >= getItemCount() || to <= -1)
                return;
            if (selectedPosition == from) {
                selectedPosition = to;
            } else if (selectedPosition == to) {
                selectedPosition = from;
            }
            from = sectionHelper.mapBackward(from);
            to = sectionHelper.mapBackward(to);
            Collections.swap(items, from, to);
            orderChanged = true;
        }
    }

    /**
     * The sort icon is visible for ids -1, -3, -6 and any id of 1 or more. Clicking the icon opens
     * the sort dialog, and clicking anywhere else on the row plays all tracks.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView sortIcon;
        private TextView countText;
        public HeaderHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.music_item_shuffle_count);
            sortIcon = itemView.findViewById(R.id.music_item_sort_by);
            if (musicSet.getId() == -1 || musicSet.getId() == -3 || musicSet.getId() == -6 || musicSet.getId() >= 1) {
                sortIcon.setVisibility(View.VISIBLE);
            } else {
                sortIcon.setVisibility(View.GONE);
            }
            sortIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void setCount(int count) {
            countText.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortIcon) {
                AlbumSortDialog2.newInstance(musicSet).show(getActivityFragmentManager(), null);
            } else {
                playAll();
            }
        }
    }

    /**
     * Holds the Music last bound, so its click, menu and long-click actions act on the track
     * currently shown in the row.
     */
    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener, View.OnLongClickListener {
        ImageView coverImage;
        TextView titleText;
        TextView extraText;
        TextView durationText;
        PlayStateView stateView;
        View menuButton;
        Music music;

        MusicHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            extraText = itemView.findViewById(R.id.music_item_extra);
            durationText = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            TextSpanUtils.applyTextStyle(titleText, extraText);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            // Long-press editing is offered only for negative ids. Positive ids use dragging
            // instead.
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * The third column follows sortKey: "size" shows the file size, "date" shows the date, and
         * any other value, including null, shows the duration.
         */
        public void bind(Music music, boolean isPlaying) {
            this.music = music;
            CoverLoader.loadMusicCover(coverImage, music, R.drawable.vector_icon_music);
            titleText.setText(music.getTitle());
            extraText.setText(music.getArtist());
            if ("size".equals(adapter.sortKey)) {
                durationText.setText(TimeFormatter.formatSize(activity, music.getSize()));
            } else if ("date".equals(adapter.sortKey)) {
                durationText.setText(DurationFormatter.formatDate(music.getDate()));
            } else {
                durationText.setText(TimeFormatter.formatTime(music.getDuration()));
            }
            setPlaying(isPlaying);
        }

        /**
         * The playing row swaps its duration text for the state view and takes the theme colour.
         * Other rows go back to the cached text colours.
         */
        public void setPlaying(boolean playing) {
            stateView.setVisibility(playing);
            durationText.setVisibility(playing ? View.GONE : View.VISIBLE);
            if (playing) {
                int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
                titleText.setTextColor(color);
                extraText.setTextColor(color);
            } else {
                titleText.setTextColor(adapter.primaryTextColor);
                extraText.setTextColor(adapter.secondaryTextColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(musicSet, music).show(getActivityFragmentManager(), null);
            } else {
                List<Music> musics = adapter.getItems();
                if (MusicPreferences.getInstance().isClickAddQueue()) {
                    AudioController.getInstance().appendMusicAt(music, 1);
                } else {
                    AudioController.getInstance().setMusicWithList(musicSet, musics, music, MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2);
                }
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                }
            }
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            adapter.saveOrderIfChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            ActivityEdit.open(activity, musicSet, music, v.getTop());
            return true;
        }
    }

    /**
     * Bare holder that only wraps the shuffle header view. Its contents are managed by
     * SetsHeaderView.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
