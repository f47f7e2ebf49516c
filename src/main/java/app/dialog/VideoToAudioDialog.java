/*
 * Shows the VideoController's play queue in a dialog half the screen wide, with a header for play
 * mode, mode icon and item count, and one row per MediaItem. The adapter keeps its own list from
 * VideoController.getItems(false), and row highlighting compares each row's adapter position with
 * the controller's cursor, so both lists must stay in the same order. Bus events refresh the mode
 * header, the highlighted row or the whole list. Dragging a row by its handle swaps the item in
 * both lists and later posts a list event that reloads from the controller.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.PlayStateView;

import app.playback.VideoController;
import app.event.MainThreadBus;
import app.wrapper.MediaItemHolder;
import app.wrapper.ValueFilter;
import com.squareup.otto.Subscribe;
import com.prisario.base.activity.BaseDialog;
import task.BackgroundTasks;
import events.ModeEvents;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.ListUtils;
import util.ScreenUtil;
import playmode.ModeStyleUtil;
import playmode.PlayMode;
import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;

import java.util.Collections;
import java.util.List;

/**
 * Dialog listing the video play queue. It listens on MainThreadBus from the end of
 * onCreateView until onDestroyView.
 */
public class VideoToAudioDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private QueueAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView queueNameView;
    private TextView styleView;
    private LinearLayout styleLayout;
    private ImageView styleIconView;
    private TextView sizeView;
    // Refreshes the list, retrying while the RecyclerView is still computing its layout.
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView.isComputingLayout()) {
                // RecyclerView rejects notifyDataSetChanged while it computes layout, so the
                // refresh is retried after 100 ms. Removing any earlier post first keeps at most
                // one retry queued, so repeated calls during a long layout pass do not stack up.
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static VideoToAudioDialog newInstance() {
        return new VideoToAudioDialog();
    }

    /**
     * Reads the mode from the controller rather than from any event, and the count from the
     * adapter, so it must run after setItems to show the new size.
     */
    private void updateTitle() {
        PlayMode playMode = VideoController.getInstance().getMode();
        styleView.setText(ModeStyleUtil.getModeTitle(playMode));
        int size = adapter.getItemCount();
        sizeView.setText("" + size);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Tagged views are handled here and reported as done by returning true, and any other tag
        // falls through to the base dialog. The favorite icon is tinted from the theme's text
        // color and a fixed second color.
        if ("favoriteItemView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(skin.ColorUtils.getTextColor(isLightTheme()), -42406));
            return true;
        }
        if ("dialogDividerColor".equals(tag)) {
            view.setBackgroundColor(isLightTheme() ? 0x0d000000 : 0x1affffff);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the mode area moves to the next mode and persists it; the icon and title are not
        // changed here but in onModeChanged.
        if (id == R.id.layout_queue_style) {
            PlayMode playMode = ModeStyleUtil.getNextPlayMode(VideoController.getInstance().getMode());
            VideoController.getInstance().setPlayModeAndPersist(playMode);
        } else if (id == R.id.image_close_queue) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super pairs with the register call at the end of onCreateView, so
        // no bus event reaches views that are being torn down.
        MainThreadBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(ModeEvents event) {
        // The event's contents are not read; the current mode always comes from VideoController.
        PlayMode playMode = VideoController.getInstance().getMode();
        styleIconView.setImageResource(ModeStyleUtil.getModeIcon(playMode));
        updateTitle();
    }

    @Subscribe
    public void onMusicChanged(MediaItemHolder event) {
        // Events carrying no item are ignored. refreshSelection rebinds every row with a payload,
        // so only highlighting changes and titles are left alone.
        if (adapter != null && event.getItem() != null) {
            adapter.refreshSelection();
            updateTitle();
        }
    }

    @Subscribe
    public void onMusicListChanged(ValueFilter valueFilter) {
        // Only filters that are not single and match -9 reload the list; this is the same filter
        // that onItemMove posts and onCreateView passes in.
        if (valueFilter.isNotSingle() && valueFilter.matches(-9)) {
            if (adapter != null) {
                adapter.setItems(VideoController.getInstance().getItems(false));
                updateTitle();
            }
        }
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_video_queue_list, container, false);
        queueNameView = view.findViewById(R.id.tv_queue_name);
        styleView = view.findViewById(R.id.tv_queue_style);
        sizeView = view.findViewById(R.id.tv_list_size);
        styleLayout = view.findViewById(R.id.layout_queue_style);
        styleIconView = view.findViewById(R.id.image_queue_style);
        styleLayout.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.current_list_listview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press dragging is turned off, so a drag can only begin from QueueViewHolder.onTouch
        // on the drag handle.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The three bus handlers are called directly to load the list, mode header and highlight
        // before registering, and the list is then scrolled to the controller's cursor.
        onMusicListChanged(ValueFilter.create(0, -9));
        onModeChanged(ModeEvents.create(VideoController.getInstance().getMode()));
        onMusicChanged(MediaItemHolder.create(VideoController.getInstance().getCurrentItem()));
        layoutManager.scrollToPosition(VideoController.getInstance().getCursor());
        MainThreadBus.getInstance().register(this);
        return view;
    }

    /**
     * Adapter over a raw list of MediaItem objects, replaced as a whole by setItems; it also
     * receives drag moves through ItemMoveListener.
     */
    private class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        private List items;
        private LayoutInflater inflater;

        QueueAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items == null) {
                return;
            }
            // Moves touching or past the end are ignored: with five items, a move from 4 to 5
            // stops here because 5 is not below the count of 5.
            if (fromPosition >= getItemCount() || toPosition >= getItemCount()) {
                return;
            }
            // Negative positions are skipped too. The swap goes to both the local list and the
            // controller's list, so positions and the cursor check in updateSelection keep lining
            // up.
            if (fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
                VideoController.getInstance().swapItems(fromPosition, toPosition);
                updateTitle();
                // Half a second later a list event is posted on the bus, which makes
                // onMusicListChanged replace the local list with the controller's.
                BackgroundTasks.postDelayed("onMusicListChanged", new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.getInstance().post(ValueFilter.create(0, -9));
                    }
                }, 500);
            }
        }


        public void bindItem(QueueViewHolder holder, int position) {
            holder.bind((MediaItem) items.get(position));
        }


        public void bindItemPartial(QueueViewHolder holder, int position, List payloads) {
            // Any non-empty payload, such as the updateSelect marker, only updates the highlight.
            // With no payloads, the base adapter's three-argument method forwards to the full
            // two-argument bind.
            if (ListUtils.size(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }


        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.video_dialog_video_queue_list_item, parent, false));
        }

        void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void refreshSelection() {
            // Marks every row changed with the updateSelect payload, which sends bindItemPartial
            // down the highlight-only path instead of a full rebind.
            super.notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }


        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((QueueViewHolder) holder, position);

        }


        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            this.bindItemPartial((QueueViewHolder) holder, position, payloads);

        }

    }

    /**
     * Row view for one MediaItem: a tap hands the item to setMusicAt, the remove button drops it
     * from the controller, and touching the handle starts a drag.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener, View.OnTouchListener {
        MediaItem mediaItem;
        ImageView dragHandle;
        ImageView removeButton;
        TextView titleView;
        TextView artistView;
        PlayStateView stateView;

        QueueViewHolder(View itemView) {
            super(itemView);
            this.dragHandle = itemView.findViewById(R.id.current_list_drag);
            this.removeButton = itemView.findViewById(R.id.current_list_remove);
            this.titleView = itemView.findViewById(R.id.current_list_music_title);
            this.artistView = itemView.findViewById(R.id.current_list_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView, VideoToAudioDialog.this);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            // Runs directly rather than posted, so after a drop the whole list is rebound at once,
            // unless a layout pass is running.
            refreshRunnable.run();
        }

        public void bind(MediaItem item) {
            this.mediaItem = item;
            titleView.setText(item.getTitle());
            artistView.setVisibility(View.GONE);
            updateSelection();
        }

        public void updateSelection() {
            // Highlighting depends on the adapter position matching the controller's cursor, not
            // on the item itself, so it is only correct while both lists share one order.
            if (getAdapterPosition() == VideoController.getInstance().getCursor()) {
                titleView.setSelected(true);
                artistView.setSelected(true);
                stateView.setVisibility(true);
            } else {
                titleView.setSelected(false);
                artistView.setSelected(false);
                stateView.setVisibility(false);
            }
        }


        public void onClick(View v) {
            if (v == removeButton) {
                VideoController.getInstance().removeItem(mediaItem);
            } else {
                VideoController.getInstance().setMusicAt(null, mediaItem);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN and only while no layout pass or item animation is
            // running; returning true consumes that touch.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }
}
