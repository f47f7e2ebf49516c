/*
 * Shows the player's current queue as a list, with the playing row highlighted, a title giving
 * position over total, drag-to-reorder by a handle, and toolbar actions that clear or save the
 * queue. onViewReady builds the toolbar, list, location indicator and ItemTouchHelper, then fills
 * the list. Later player callbacks (onMusicChanged, onPlayListChanged, onPlayModeChanged) refresh
 * the adapter and title from AudioController. A drag swaps entries in both the adapter's list and
 * the controller and sets the shared queueChanged flag, which the row's onDragEnd reads to decide
 * whether to rebind every row and notify listeners. The adapter and holder are inner classes that
 * use the fragment's fields directly.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.player4.AudioController;
import helper.TimeFormatter;
import app.music.ToolbarHelper;
import app.dialog2.BaseThemeFragment;
import app.dialog3.CommonDialog;
import app.dialog3.MusicActionDialog;
import app.musicaction.MusicSelection;
import util.ClickGuard;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import skin.ThemeManager;
import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;
import event.PlayEvent;

import java.util.Collections;
import java.util.List;

public class QueueFragment extends BaseThemeFragment implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private QueueAdapter adapter;
    private MusicRecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerLocationView locationView;
    private AppBarLayout appBarLayout;
    /**
     * Set by onItemMove whenever a swap is applied and cleared at onDragStart and onDragEnd, so it
     * tells whether the current drag actually moved anything.
     */
    private boolean queueChanged;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    /**
     * Scrolls so the playing row sits at the top of the viewport, passing the controller's index
     * straight through. setStackFromEnd(false) keeps the list laid out from the top after the
     * jump.
     */
    private void scrollToCurrent() {
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getQueueIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * The title position is one-based: with queue index 2 and 5 tracks it reads "(3/5)". With an
     * empty queue it reads "(0/0)", the app bar is expanded and the location indicator is hidden.
     */
    private void updateTitle() {
        locationView.setPosition(AudioController.getInstance().getQueueIndex());
        int total = AudioController.getInstance().getQueueSize();
        if (total == 0) {
            appBarLayout.setExpanded(true, true);
            locationView.setVisibility(View.GONE);
        }
        int position = total == 0 ? 0 : 1 + AudioController.getInstance().getQueueIndex();
        toolbar.setTitle(activity.getString(R.string.playing_queue) + " (" + position + "/"
                + total + ")");
    }

    @Override
    public void onPlayModeChanged() {
        updateTitle();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.playing_queue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ToolbarHelper.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(this);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        // The list scrolls vertically from the top. Auto-measure is off and setHasFixedSize(true)
        // declares that adapter content changes do not resize the RecyclerView itself.
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);

        // The location indicator follows recyclerView and is detached again in onDestroyView.
        locationView = view.findViewById(R.id.recyclerview_location);
        locationView.attach(recyclerView);
        locationView.setAllowShown(true);

        // Long-press dragging is disabled, so a drag starts only when onTouch on a row's handle
        // calls itemTouchHelper.startDrag.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Order matters here: onPlayModeChanged sets the title, onPlayListChanged then loads the list and
        // marks the playing row, and only after that can scrollToCurrent move to a row that
        // exists.
        onPlayModeChanged();
        onPlayListChanged();
        scrollToCurrent();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            adapter.updatePlaying(music);
            updateTitle();
        }
    }

    @Override
    public void onPlayListChanged() {
        adapter.setQueue(AudioController.getInstance().getMusicList(false));
        adapter.updatePlaying(AudioController.getInstance().getCurrentMusic());
        updateTitle();
    }

    @Override
    public void onDestroyView() {
        // locationView is still null if onViewReady never ran, so the detach is guarded.
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both actions pass through ClickGuard to drop repeated taps, and both show a toast
        // instead of acting when the adapter holds no rows. Every menu click is reported as
        // consumed by returning true.
        switch (item.getItemId()) {
            case R.id.menu_clear:
                if (ClickGuard.isAllowed()) {
                    if (adapter.getItemCount() == 0) {
                        ToastUtil.show(activity, R.string.list_is_empty);
                        break;
                    }
                    // Clearing is handed to a CommonDialog built from a MusicSelection wrapping a
                    // MusicSet; the list itself is not touched here.
                    CommonDialog.newInstanceWithData(4, new MusicSelection().setMusicSet(new MusicSet(-9))).show(getActivityFragmentManager(), null);
                }
                break;
            case R.id.menu_save:
                if (ClickGuard.isAllowed()) {
                    if (adapter.getItemCount() == 0) {
                        ToastUtil.show(activity, R.string.list_is_empty);
                        break;
                    }
                    // Saving passes the controller's current list to the playlist picker activity.
                    ActivityPlaylistSelect.start(activity, AudioController.getInstance().getMusicList(false), true);
                }
                break;
        }
        return true;
    }


    /**
     * Adapter over the raw queue list. It keeps playingIndex so the highlight can move with
     * partial redraws, and it implements ItemMoveListener so drag moves reach it.
     */
    private class QueueAdapter extends RecyclerView.Adapter
            implements ItemMoveListener {
        private LayoutInflater inflater;
        private List queue;
        /**
         * -1 means no row is marked; an index outside 0..getItemCount()-1 is never used for a
         * notification.
         */
        private int playingIndex = -1;
        private int viewType;
        private int highlightColor;
        private int titleColor;
        private int subtitleColor;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The view type depends only on screen class (1 on tablets, 2 otherwise) and is the
            // same for every row; onCreateViewHolder ignores it and always inflates the same
            // layout.
            viewType = ScreenUtil.isTablet(activity) ? 1 : 2;
            highlightColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            titleColor = activity.getResources().getColor(R.color.color_text_1);
            subtitleColor = activity.getResources().getColor(R.color.color_text_2);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (queue == null || fromPosition <= -1 || fromPosition >= getItemCount()
                    || toPosition <= -1 || toPosition >= getItemCount()) {
                return;
            }
            if (playingIndex == fromPosition) {
                playingIndex = toPosition;
            } else if (playingIndex == toPosition) {
                playingIndex = fromPosition;
            }
            Collections.swap(queue, fromPosition, toPosition);
            AudioController.getInstance().swapMusic(fromPosition, toPosition);
            queueChanged = true;
        }

        /**
         * Full bind: fills title, artist and formatted duration, and marks the row as playing when
         * its position equals the controller's queue index, then reapplies theme styling to the
         * row view.
         */
        public void bindItem(QueueViewHolder holder, int position) {
            Music music = (Music) queue.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            holder.durationView.setText(TimeFormatter.formatTime(music.getDuration()));
            holder.setPlaying(position == AudioController.getInstance().getQueueIndex());
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }

        /**
         * A bind carrying the "updateState" payload, which setPlayingIndex sends, only flips the
         * playing look using the adapter's playingIndex. Any other bind goes to super, which in
         * RecyclerView.Adapter calls the two-argument onBindViewHolder and so bindItem.
         */
        public void bindItemPartial(QueueViewHolder holder, int position, List payloads) {
            if (payloads.contains("updateState")) {
                holder.setPlaying(position == playingIndex);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return queue != null ? queue.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }


        /**
         * Replacing the list rebinds every row and forgets the old playing index; callers re-mark
         * it with updatePlaying.
         */
        public void setQueue(List queue) {
            this.queue = queue;
            playingIndex = -1;
            notifyDataSetChanged();
        }

        /**
         * Only the old and new rows are redrawn, each with the "updateState" payload so
         * bindItemPartial changes just their highlight. An unchanged index sends nothing, and an
         * out-of-range old or new position is skipped.
         */
        public void setPlayingIndex(int playingIndex) {
            if (this.playingIndex != playingIndex) {
                int last = this.playingIndex;
                this.playingIndex = playingIndex;
                if (last >= 0 && last < getItemCount()) {
                    notifyItemChanged(last, "updateState");
                }
                if (playingIndex >= 0 && playingIndex < getItemCount()) {
                    notifyItemChanged(playingIndex, "updateState");
                }
            }
        }

        /**
         * The lookup uses indexOf, so matching follows Music.equals and the first matching entry
         * wins. A track not in the list, or an empty or missing list, gives -1, which clears the
         * highlight.
         */
        void updatePlaying(Music music) {
            setPlayingIndex(queue != null && !queue.isEmpty() ? queue.indexOf(music) : -1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemPartial((QueueViewHolder) holder, position, payloads);
        }
    }

    /**
     * Row holder: tapping the row plays that position, the menu button opens the track's action
     * dialog, and touching the handle starts a drag. It also receives the drag start and end
     * callbacks for its own row.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener, View.OnTouchListener {
        private ImageView dragHandle;
        private View menuButton;
        TextView titleView;
        TextView extraView;
        private TextView durationView;
        private PlayStateView stateView;
        Music music;

        QueueViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            durationView = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            AudioController.getInstance().refreshNotifier();
            updateTitle();
            if (!AudioController.getInstance().getPlayMode().isShuffle()) {
                activity.onPlayListChanged();
            }
            AudioController.getInstance().updateWidget();
            if (queueChanged) {
                queueChanged = false;
                refreshRunnable.run();
                AudioController.getInstance().notifyListeners(new PlayEvent(0));
            }
        }

        @Override
        public void onDragStart() {
            // Clears the flag so only swaps from this drag count, and dims the row to 60% opacity
            // while it is dragged.
            queueChanged = false;
            itemView.setAlpha(0.6f);
        }

        // Refreshes the whole list once the RecyclerView is no longer computing its layout
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // RecyclerView throws if notified while it computes a layout, so the refresh is
                // retried every 100 ms until that pass ends. removeCallbacks first keeps at most
                // one retry pending.
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        /**
         * The playing row uses the theme colour for title and artist and shows the play-state view
         * in place of the duration. Other rows use the normal text colours and show the duration.
         */
        public void setPlaying(boolean playing) {
            if (playing) {
                titleView.setTextColor(adapter.highlightColor);
                extraView.setTextColor(adapter.highlightColor);
                stateView.setVisibility(true);
                durationView.setVisibility(View.GONE);
            } else {
                titleView.setTextColor(adapter.titleColor);
                extraView.setTextColor(adapter.subtitleColor);
                stateView.setVisibility(false);
                durationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Any click other than the menu button comes from the row itself. It hands the
            // controller a null list and the row's current adapter position, which is
            // RecyclerView.NO_POSITION (-1) while the row has no position.
            if (v == menuButton) {
                MusicActionDialog.newInstance(music).show(getActivityFragmentManager(), null);
            } else {
                AudioController.getInstance().setMusicList(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN and only while no layout pass or item
            // animation is running; otherwise the touch goes on to the normal handlers.
            if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator().isRunning() || event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }
}
