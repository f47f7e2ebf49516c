/*
 * Lists playlists in a RecyclerView: a header row with the set count and sort, new-playlist and
 * manage buttons, then four built-in sets (favorite, recent add, recent play, most play), then the
 * user's playlists. loadData builds and saves the built-in sets and reads the user sets through
 * MusicDataManager; onDataLoaded hands the result to PlaylistAdapter and ends the loading state. A
 * track change later refreshes only the recent-play and most-play sets, while playlist or
 * music-list events reload the whole list. User rows can be reordered by dragging, and each move
 * renumbers every set and saves the order on a background task.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import event.PlaylistUpdateEvent;
import app.event.MusicListChangedEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.audioui.RecyclerEmptyModel;
import app.dialog2.BaseThemeFragment;
import app.dialog3.NewPlaylistDialog;
import app.dialog3.PlaylistSortDialog2;
import app.dialog3.SetActionDialog;
import app.glide.ImageUtils;
import app.image.CoverLoader;
import app.image.CoverResolver;
import ui.popup.PlaylistManagePopup;

import data.BackgroundTask;
import data.MusicDataManager;

import app.music.MusicPreferences;
import app.music.MusicSetUtil;

import skin.ThemeManager;

import util.ListUtils;
import util.MainHandler;

import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;
import recycler.MusicItemAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BaseThemeFragment {

    /**
     * Wraps the recycler and the empty-layout stub; loading is turned on in onViewReady and off in
     * onDataLoaded.
     */
    private RecyclerEmptyModel listHelper;
    private PlaylistAdapter adapter;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onDataChanged(Object data) {
        if (data instanceof PlaylistUpdateEvent || data instanceof MusicListChangedEvent) {
            onPlayListChanged();
        }
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new MusicItemAnimator());
        recyclerView.setAdapter(adapter);


        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged rebind rows in place without a
        // cross-fade; this is skipped if the animator set above isn't a SimpleItemAnimator.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        listHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        listHelper.setLoading(true);

        // The built-in rows sit at adapter positions 1 to 4 behind the header at 0, so only user
        // playlists, from position 5 on, can be picked up.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                // Adapter positions 0 to 4 never start a drag.
                return position > 4;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        onPlayListChanged();
        ((MainActivity) activity).showSlidingPanel();
        // The drag guide shows over the screen the first time the playlists are opened.
        if (MusicPreferences.getInstance().isGide()) {
            // The preference is cleared before the guide is added, so the guide appears once even
            // if this view is built again.
            MusicPreferences.getInstance().setGideEnabled(false);
            // Added over android.R.id.content and put on the back stack, so Back removes the
            // guide.
            getActivityFragmentManager().beginTransaction().add(android.R.id.content, new GuideFragment())
                    .addToBackStack(null).commit();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object callbackValue, Object data) {
        listHelper.setLoading(false);
        List<MusicSet> list = (List<MusicSet>) data;
        // This tag comes from the delayed load in onMusicChanged; for it loadData returns just the
        // recent-play and most-play sets, in that order, and any other tag replaces the whole
        // list.
        if ("updatePlayCount".equals(callbackValue)) {
            // Only the recent-play and most-play sets at positions 2 and 3 are refreshed
            if (adapter != null && adapter.getItemCount() > 3) {
                // Item indices 2 and 3 are adapter positions 3 and 4, because the header row takes
                // position 0.
                adapter.items.set(2, list.get(0));
                adapter.items.set(3, list.get(1));
                adapter.notifyItemChanged(3);
                adapter.notifyItemChanged(4);
            }
        } else {
            if (adapter != null) {
                adapter.setData(list);
            }
        }
    }

    @Override
    public void onViewReady(View parent) {
        new PlaylistManagePopup(activity).show(parent);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Waits 500 ms after the track change before reloading the play-history sets; each change
        // posts its own delayed load.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInBackground("updatePlayCount");
            }
        }, 500);
    }

    @Override
    public void onPlayListChanged() {
        reload();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List loadData(Object helper) {
        if ("updatePlayCount".equals(helper)) {
            List<MusicSet> musicSets = new ArrayList<>(2);
            // Each built-in set is saved through MusicDataManager before it is returned, in this
            // branch and in the full load below.
            MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
            MusicDataManager.getInstance().saveMusicSet(recentPlay);
            MusicSet mostPlay = MusicSetUtil.createMostPlaySet(activity);
            MusicDataManager.getInstance().saveMusicSet(mostPlay);
            musicSets.add(recentPlay);
            musicSets.add(mostPlay);
            return musicSets;
        } else {
            MusicSet favorite = MusicSetUtil.createFavoriteSet(activity);
            MusicDataManager.getInstance().saveMusicSet(favorite);
            MusicSet recentAdd = MusicSetUtil.createRecentAddSet(activity);
            MusicDataManager.getInstance().saveMusicSet(recentAdd);
            MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
            MusicDataManager.getInstance().saveMusicSet(recentPlay);
            MusicSet mostPlay = MusicSetUtil.createMostPlaySet(activity);
            MusicDataManager.getInstance().saveMusicSet(mostPlay);
            List<MusicSet> userSet = MusicDataManager.getInstance().getPlaylists(false);
            // The adapter relies on this order: favorite, recent add, recent play and most play at
            // indices 0 to 3, then the user playlists.
            List<MusicSet> musicSets = new ArrayList<>(userSet.size() + 3);
            musicSets.add(favorite);
            musicSets.add(recentAdd);
            musicSets.add(recentPlay);
            musicSets.add(mostPlay);
            musicSets.addAll(userSet);
            return musicSets;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_recyclerview;
    }

    private class PlaylistAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MusicSet> items;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Positions include the header; example: dragging from adapter position 6 to 5 swaps
            // item indices 5 and 4.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount()) {
                // Adapter positions are shifted by one for the header row
                Collections.swap(items, fromPosition - 1, toPosition - 1);
                // A snapshot list goes to the background task so later swaps on items don't
                // reorder what is being written; order values run 1 to n over all sets, built-ins
                // included, and are set on the shared MusicSet objects first.
                final List<MusicSet> copy = new ArrayList<>(items);
                int i = 0;
                for (MusicSet musicSet : copy) {
                    musicSet.setOrder(++i);
                }
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().updateSetsOrder(copy);
                    }
                });
            }
        }

        public void setData(List<MusicSet> data) {
            this.items = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header when there are items
            int size = ListUtils.size(items);
            // Example: 6 sets give 7 rows, while a null or empty list gives 0, so no header shows.
            return size > 0 ? size + 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header, 1 the built-in rows at positions 1 to 4, and 2 the user rows;
            // onCreateViewHolder builds the same holder for types 1 and 2.
            if (position == 0) {
                return 0;
            }
            if (position < 5) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind, recycled rows included.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 0) {
                ShuffleViewHolder shuffleViewHolder = (ShuffleViewHolder) holder;
                // The header count is the number of sets, built-ins included, not the number of
                // rows.
                shuffleViewHolder.setCount(ListUtils.size(items));
                return;
            }
            // Subtracting one steps past the header into items.
            MusicSet musicSet = items.get(position - 1);
            ((MusicSetViewHolder) holder).bind(musicSet);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            } else {
                return new MusicSetViewHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
            }
        }

    }

    private class MusicSetViewHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener {
        ImageView image;
        TextView title, extra;
        View menu;
        MusicSet musicSet;

        MusicSetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.music_item_image);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_extra);
            menu.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // Alpha is reset because a recycled row may still be dimmed from a drag.
            itemView.setAlpha(1F);
            title.setText(musicSet.getName());
            extra.setText(MusicSetUtil.getTrackText(musicSet.getMusicCount()));
            // These set types always show the default cover
            if (musicSet.getId() == 1 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11) {
                ImageUtils.setImageResourceSafe(image, CoverResolver.getDefaultCover(musicSet.getId()));
            } else {
                // Other sets load their own cover, and CoverLoader is given the same default cover
                // as well.
                CoverLoader.loadSetCover(image, musicSet, CoverResolver.getDefaultCover(musicSet.getId()));
            }
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1F);
        }

        @Override
        public void onDragStart() {
            // Dims the row while dragged; onDragEnd restores it.
            itemView.setAlpha(0.6F);
        }

        @Override
        public void onClick(View v) {
            if (v == menu) {
                SetActionDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
            } else {
                // The last argument is true for any set whose id is below 1.
                ActivityAlbumMusic.launch(activity, musicSet, false, musicSet.getId() < 1);
            }
        }
    }

    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView shuffleName, shuffleCount;
        private ImageView sortBy, gridSize, more;

        public ShuffleViewHolder(View itemView) {
            super(itemView);

            shuffleName = itemView.findViewById(R.id.music_item_shuffle_name);
            shuffleCount = itemView.findViewById(R.id.music_item_shuffle_count);
            sortBy = itemView.findViewById(R.id.music_item_sort_by);
            gridSize = itemView.findViewById(R.id.music_item_grid_size);
            // This button shows an add icon and opens the new-playlist dialog rather than a grid
            // setting.
            gridSize.setImageResource(R.drawable.vector_add);
            more = itemView.findViewById(R.id.music_item_more);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);

            shuffleName.setText(R.string.playlists);
            sortBy.setOnClickListener(this);
            gridSize.setOnClickListener(this);
        }

        public void setCount(int count) {
            // Example: a count of 7 shows as (7).
            shuffleCount.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortBy) {
                PlaylistSortDialog2.newInstance().show(getActivityFragmentManager(), null);
            } else if (v == gridSize) {
                NewPlaylistDialog.newInstance(0).show(getActivityFragmentManager(), null);
            } else if (v == more) {
                new PlaylistManagePopup(activity).show(more);
            }
        }
    }

}
