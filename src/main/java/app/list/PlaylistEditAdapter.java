/*
 * Backs a playlist editing screen whose rows can be checked and reordered by dragging. The caller
 * owns the musicSets list and the selectedSets collection, and this adapter changes both in place.
 * A row click toggles membership in selectedSets and updates the activity title, while a press on
 * the drag handle starts an ItemTouchHelper drag whose moves swap list entries. After a move, the
 * new order is written back in the background after a 1500 ms delay, and a playlist update event
 * is sent. Subclasses supply how covers are loaded.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import event.PlaylistUpdateEvent;
import data.BackgroundTask;
import data.MusicDataManager;
import task.BackgroundTasks;
import app.music.MusicSetUtil;
import app.player4.AudioController;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;
import util.ListUtils;
import drag.DragStateListener;
import drag.ItemMoveListener;

public abstract class PlaylistEditAdapter extends RecyclerView.Adapter implements ItemMoveListener, ItemClickHandler {

    protected final ActivityPlaylistEdit activity;
    protected final MusicRecyclerView recyclerView;
    protected final ItemTouchHelper touchHelper;
    protected final List<MusicSet> musicSets;
    protected final Collection<MusicSet> selectedSets;
    protected LayoutInflater inflater;

    public class PlaylistEditHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener, View.OnTouchListener {
        public MusicSet musicSet;
        /**
         * RecyclerView rejects notifyDataSetChanged while it computes layout, so in that case this
         * retries in 100 ms, first removing any pending copy so only one retry is queued.
         */
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!PlaylistEditAdapter.this.recyclerView.isComputingLayout()) {
                    PlaylistEditAdapter.this.notifyDataSetChanged();
                    return;
                }
                PlaylistEditAdapter.this.recyclerView.removeCallbacks(this);
                PlaylistEditAdapter.this.recyclerView.postDelayed(this, 100);
            }
        };
        public ImageView checkbox;
        public ImageView dragHandle;
        public ImageView albumImage;
        public TextView titleView;
        public TextView extraView;

        public PlaylistEditHolder(View view) {
            super(view);
            this.checkbox = view.findViewById(R.id.music_item_checkbox);
            this.checkbox.setClickable(false);
            this.dragHandle = view.findViewById(R.id.music_item_drag);
            this.albumImage = view.findViewById(R.id.music_item_album);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.extraView = view.findViewById(R.id.music_item_extra);
            view.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onDragEnd() {
            this.itemView.setAlpha(1.0f);
            // A full refresh after the drag rebinds every row against the reordered list.
            this.refreshRunnable.run();
        }

        @Override
        public void onDragStart() {
            this.itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            loadAlbum(musicSet, position);
            this.titleView.setText(musicSet.getName());
            this.extraView.setText(MusicSetUtil.getTrackText(musicSet.getMusicCount()));
            this.checkbox.setSelected(PlaylistEditAdapter.this.selectedSets.contains(musicSet));
        }

        public void loadAlbum(MusicSet musicSet, int position) {
            PlaylistEditAdapter.this.loadCover(this.albumImage, musicSet, position);
        }

        public void onClick(View view) {
            // The check box state is the source of truth here: flip it, then mirror it into
            // selectedSets.
            this.checkbox.setSelected(!this.checkbox.isSelected());
            if (this.checkbox.isSelected()) {
                PlaylistEditAdapter.this.selectedSets.add(this.musicSet);
            } else {
                PlaylistEditAdapter.this.selectedSets.remove(this.musicSet);
            }
            PlaylistEditAdapter.this.activity.updateTitle();
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only a press on the handle can start a drag.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            RecyclerView.ItemAnimator itemAnimator = PlaylistEditAdapter.this.recyclerView.getItemAnimator();
            // A drag starts only when an item animator exists and is idle; the DOWN event is
            // consumed either way.
            if (itemAnimator != null && !itemAnimator.isRunning()) {
                PlaylistEditAdapter.this.touchHelper.startDrag(this);
            }
            return true;
        }
    }

    /**
     * Subclasses decide how a set's cover is loaded into the row image.
     */
    protected abstract void loadCover(ImageView imageView, MusicSet musicSet, int position);

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!ListUtils.isInvalidIndex(this.musicSets, fromPosition) && !ListUtils.isInvalidIndex(this.musicSets, toPosition)) {
            // Invalid indexes make the whole move a no-op; otherwise only these two entries trade
            // places.
            Collections.swap(this.musicSets, fromPosition, toPosition);
            // The move is persisted only after a 1500 ms delay, posted under the updateListSort
            // key.
            BackgroundTasks.postDelayed("updateListSort", new Runnable() {
                @Override
                public void run() {
                    // The snapshot fixes the order at the time the delayed task runs, so later
                    // drags do not change the list being written. Orders are 1-based: three sets
                    // get 1, 2 and 3.
                    final List<MusicSet> list = new ArrayList<>(PlaylistEditAdapter.this.musicSets);
                    for (int i = 0; i < list.size(); i++) {
                        ((MusicSet) list.get(i)).setOrder(i + 1);
                    }
                    BackgroundTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Storage is updated off the delayed task, and listeners hear of the
                            // change only after updateSetsOrder returns.
                            MusicDataManager.getInstance().updateSetsOrder(list);
                            AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
                        }
                    });
                }
            }, 1500);
        }
    }

    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper helper, List<MusicSet> list, Collection<MusicSet> collection) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        touchHelper = helper;
        musicSets = list;
        selectedSets = collection;
    }

    protected PlaylistEditHolder createViewHolder(View view) {
        return new PlaylistEditHolder(view);
    }

    public void bindItem(PlaylistEditHolder holder, int position) {
        // This adapter is passed as the theme handler; its applyTheme returns false for every key.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind((MusicSet) musicSets.get(position), position);
    }

    public PlaylistEditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    public long getItemId(int position) {
        // Ids follow the row position rather than the MusicSet, so a moved set takes a new id.
        return (long) position;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        return false;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PlaylistEditHolder) viewHolder, position);
    }

}
