/*
 * Backs a screen for multi-selecting tracks of one music set, with an optional text filter and,
 * when draggable, manual reordering. allMusic holds the full list, and visibleMusic holds the
 * filtered rows that the RecyclerView shows. selectedMusic records the chosen tracks, and every
 * change to it reports the new count to the OnPositionSelectedListener. A drag swaps both lists.
 * After the drags stop, the order is saved off the main thread, and then MusicSetFragment player
 * callbacks are told the playlist changed. The extra column shown beside each track is chosen by
 * the set's saved sort style.
 */
package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.common.WidgetUiHelper;
import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;
import app.dialog2.PlayerCallback;
import app.image.CoverLoader;
import app.music.MusicPreferences;
import app.music.TextSpanUtils;
import app.player4.AudioController;
import app.player4.DurationFormatter;
import helper.TimeFormatter;
import task.BackgroundTasks;
import app.ui.fragment.MusicSetFragment;
import data.BackgroundTask;
import data.MusicDataManager;
import skin.ThemeManager;
import util.ListUtils;
import util.MainHandler;

public class MusicEditAdapter extends SectionScrollAdapter implements ItemMoveListener {
    /**
     * Kept in insertion order, so callers reading it see tracks in the order they were picked.
     */
    private final Set selectedMusic;
    /**
     * Rebuilt from allMusic by applyFilter; every row position refers to this list.
     */
    private final List visibleMusic;
    private final boolean draggable;
    private final int themeColor;
    /**
     * Read once from MusicPreferences for this set's id, so a later change of sort style needs a
     * new adapter.
     */
    private final String sortType;
    private final RecyclerView recyclerView;
    private LayoutInflater inflater;
    private List allMusic;
    private MusicSet musicSet;
    private String filterText;
    private OnPositionSelectedListener listener;
    /**
     * Created only when draggable is true; otherwise it stays null, and no touch listener that
     * would use it is attached.
     */
    private ItemTouchHelper itemTouchHelper;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean draggable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.draggable = draggable;
        this.selectedMusic = new LinkedHashSet();
        this.visibleMusic = new ArrayList();
        this.themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        if (draggable) {
            // Long-press dragging is turned off, so a drag starts only from the handle's touch
            // listener in EditHolder.
            DragCallback dragCallback = new DragCallback(null);
            dragCallback.setLongPressDragEnabled(false);
            this.itemTouchHelper = new ItemTouchHelper(dragCallback);
            this.itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        this.sortType = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
    }

    /**
     * Stores the query before filtering so that rows bound afterwards highlight the same text.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        applyFilter(filterText);
        notifyDataSetChanged();
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    @Override // app.list.SectionScrollAdapter
    protected int getRowHeight(int viewType) {
        return WidgetUiHelper.getListItemHeight(this.recyclerView.getContext());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = (Music) this.visibleMusic.get(position);
        ((EditHolder) holder).bind(music, this.selectedMusic.contains(music));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EditHolder(this.inflater.inflate(R.layout.activity_music_edit_list_item, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.visibleMusic.size();
    }

    @Override // drag.ItemMoveListener
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions are checked against allMusic before any swap, and out-of-range moves are
        // ignored.
        if (!ListUtils.isInvalidIndex(allMusic, fromPosition) && !ListUtils.isInvalidIndex(allMusic, toPosition)) {
            Collections.swap(allMusic, fromPosition, toPosition);
            // Drags start only without a filter, when the rows show allMusic as it is.
            Collections.swap(visibleMusic, fromPosition, toPosition);
            // The save is posted with a key unique to this adapter and a 1.5 second delay. The
            // list is snapshotted only when the task runs, so a quick series of swaps can be
            // written as one final order.
            BackgroundTasks.postDelayed("updateMusicSort" + hashCode(),
                    new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // A copy is handed to the background task so later swaps on the main
                            // thread do not change the list while it is being saved.
                            final List copy = new ArrayList(allMusic);
                            BackgroundTask.execute(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    MusicDataManager.getInstance().saveSortOrder(copy, musicSet.getId());
                                    // The listeners are notified back on the main thread, and only
                                    // those that are MusicSetFragment instances, after the order
                                    // has been saved.
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            for (PlayerCallback playerCallback : (List<PlayerCallback>) AudioController.getInstance().getListeners()) {
                                                if (playerCallback instanceof MusicSetFragment) {
                                                    playerCallback.onPlayListChanged();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }, 1500L);
        }
    }

    private class EditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener, View.OnTouchListener {
        ImageView dragView;
        TextView durationView;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        TextView sizeView;
        Music music;

        EditHolder(View view) {
            super(view);
            this.dragView = view.findViewById(R.id.music_item_drag);
            this.albumView = view.findViewById(R.id.music_item_album);
            this.menuView = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.durationView = view.findViewById(R.id.music_item_duration);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.sizeView = view.findViewById(R.id.music_item_size);
            TextSpanUtils.applyTextStyle(this.titleView, this.artistView);
            view.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
            // The drag handle is shown and made touchable only for draggable adapters.
            if (draggable) {
                this.dragView.setVisibility(View.VISIBLE);
                this.dragView.setOnTouchListener(this);
                return;
            }
            this.dragView.setVisibility(View.GONE);
        }

        public void onDragEnd() {
            this.itemView.setAlpha(1.0f);
        }

        public void onDragStart() {
            this.itemView.setAlpha(0.8f);
        }

        /**
         * The alpha is reset here because a recycled holder may still be dimmed from a drag.
         */
        void bind(Music music, boolean selected) {
            this.music = music;
            CoverLoader.loadMusicCover(this.albumView, music, R.drawable.vector_icon_music);
            this.titleView.setText(DurationFormatter.highlight(music.getTitle(), filterText, themeColor));
            this.artistView.setText(DurationFormatter.highlight(music.getArtist(), filterText, themeColor));
            this.menuView.setSelected(selected);
            this.itemView.setAlpha(1.0f);
            TextView duration = this.durationView;
            if (duration == null) {
                return;
            }
            // With the sort style "size" the column shows file size, and with "date" it shows the
            // date. Every other style, including "duration", shows the track length.
            if ("size".equals(MusicEditAdapter.this.sortType)) {
                duration.setText(TimeFormatter.formatSize(duration.getContext(), music.getSize()));
                this.durationView.setVisibility(View.VISIBLE);
                return;
            }
            if ("date".equals(MusicEditAdapter.this.sortType)) {
                duration.setText(DurationFormatter.formatDate(music.getDate()));
                this.durationView.setVisibility(View.VISIBLE);
                return;
            }
            if ("duration".equals(MusicEditAdapter.this.sortType)) {
                duration.setText(TimeFormatter.formatTime(music.getDuration()));
                this.durationView.setVisibility(View.VISIBLE);
                return;
            }
            duration.setText(TimeFormatter.formatTime(music.getDuration()));
            this.durationView.setVisibility(View.VISIBLE);
        }

        /**
         * Toggles the row's check mark and keeps selectedMusic in step with it. The new selection
         * count is then sent to the listener.
         */
        public void onClick(View view) {
            this.menuView.setSelected(!menuView.isSelected());
            if (this.menuView.isSelected()) {
                selectedMusic.add(this.music);
            } else {
                selectedMusic.remove(this.music);
            }
            if (listener != null) {
                listener.onPositionSelected(selectedMusic.size());
            }
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag, and only while no filter is active.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || !TextUtils.isEmpty(filterText)) {
                return false;
            }
            // ACTION_DOWN is consumed even while item animations run, but the drag starts only
            // when no animator is running.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator == null || !itemAnimator.isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }

    /**
     * Matching compares the lower-cased title with the lower-cased query, so case is ignored.
     * Tracks with no title are skipped.
     */
    public void applyFilter(String query) {
        // The list is cleared first, so a null allMusic leaves no rows visible.
        visibleMusic.clear();
        if (allMusic != null) {
            if (TextUtils.isEmpty(query)) {
                visibleMusic.addAll(allMusic);
                return;
            }
            for (Music music : (List<Music>) allMusic) {
                // For example, the query "Love" keeps "Lovely Day" and "Glove Song".
                if (music.getTitle() != null && music.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    visibleMusic.add(music);
                }
            }
        }
    }

    /**
     * Selected tracks not in the new list are dropped first. If any were dropped, the listener
     * gets the smaller count after the rows are refreshed.
     */
    public void setMusicList(List list) {
        allMusic = list;
        int removed = ListUtils.removeIf(selectedMusic, music -> !allMusic.contains((Music) music));
        // The current filter is applied again so the rows match the new list without the query
        // being set again.
        applyFilter(filterText);
        notifyDataSetChanged();
        if (removed > 0 && listener != null) {
            listener.onPositionSelected(selectedMusic.size());
        }
    }

    public void clearSelection() {
        selectedMusic.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onPositionSelected(selectedMusic.size());
        }
    }

    public List getVisibleMusic() {
        // This is the adapter's own list, so changes made by a caller change the rows shown.
        return this.visibleMusic;
    }

    public Set getSelectedMusic() {
        return this.selectedMusic;
    }

    /**
     * Adding a track that is already selected leaves the set unchanged, but the listener is still
     * told the count.
     */
    public void selectMusic(Music music) {
        selectedMusic.add(music);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onPositionSelected(selectedMusic.size());
        }
    }

    /**
     * Only visible rows are affected. With 10 tracks and a filter showing 3, selectAll(false)
     * deselects those 3 and keeps any hidden selections. An empty visible list does nothing and
     * sends no callback.
     */
    public void selectAll(boolean select) {
        if (!visibleMusic.isEmpty()) {
            if (select) {
                selectedMusic.addAll(visibleMusic);
            } else {
                selectedMusic.removeAll(visibleMusic);
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onPositionSelected(selectedMusic.size());
            }
        }
    }

    /**
     * Returns true only when there is at least one visible row and every visible row is selected;
     * hidden selections are ignored.
     */
    public boolean isAllSelected() {
        if (visibleMusic.isEmpty()) {
            return false;
        }
        for (Music music : (List<Music>) visibleMusic) {
            if (!selectedMusic.contains(music)) {
                return false;
            }
        }
        return true;
    }
}
