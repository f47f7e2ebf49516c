/*
 * Shows the controller's play queue in a panel with the queue tag, the item count, the play mode
 * and a list of rows. Rows can be dragged, and a tap hands that index to the controller. A reorder
 * swaps the local list and the controller's list together, so the row positions keep matching the
 * controller cursor. Between onResume and onDestroy the overlay listens on MainThreadBus: a track
 * change refreshes only the selection highlight, and a list change reloads the items. updateLayout
 * splits the screen between the panel and a tappable outside area according to orientation, and it
 * runs on every attach and on every configuration change.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import app.event.MainThreadBus;
import drag.DragCallback;
import drag.ItemMoveListener;
import com.squareup.otto.Subscribe;
import helper.TimeFormatter;
import image.ImageLoader;
import image.ImageRequest;
import playmode.ModeStyleUtil;
import app.playback.VideoController;
import app.storage.VideoPlayUtils;
import app.storage.VideoResources;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.ListUtils;
import util.ScreenUtil;
import util.ToastUtil;
import app.wrapper.MediaItemHolder;
import app.wrapper.ValueFilter;

import java.util.Collections;
import java.util.List;

public class QueueOverlay extends BaseOverlay implements View.OnClickListener {

	private LinearLayout queueParent;
	private QueueAdapter adapter;
	private RecyclerView queueList;
	private TextView name, size, styleText;
	private ImageView styleImage;
	private LinearLayoutManager linearLayoutManager;
	private LinearLayout rootView;
	private View outsideView;

	private int textColor;

	public QueueOverlay(VideoPlayActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		// The theme colour is read once, when the view is built, and every row holder created
		// later uses this captured value for its text colours.
		textColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.video_overlay_queue, null);
		outsideView = view.findViewById(R.id.queue_overlay_outside);
		outsideView.setOnClickListener(this);
		view.findViewById(R.id.image_close_queue).setOnClickListener(this);
		view.findViewById(R.id.layout_queue_style).setOnClickListener(this);
		styleText = view.findViewById(R.id.tv_queue_style);
		name = view.findViewById(R.id.tv_queue_name);
		name.setText(VideoController.getInstance().getTag());
		size = view.findViewById(R.id.tv_list_size);
		// Tag and size are set only here, so they keep the values from the time the view was
		// built.
		size.setText(VideoController.getInstance().getQueueSize() + "");
		styleImage = view.findViewById(R.id.image_queue_style);
		styleText.setText(ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
		styleImage.setImageResource(ModeStyleUtil.getModeIcon(VideoController.getInstance().getMode()));
		rootView = view.findViewById(R.id.root_view);
		queueParent = view.findViewById(R.id.layout_player_queue_parent);
		queueList = view.findViewById(R.id.queue_overlay_recycler);
		linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		queueList.setLayoutManager(linearLayoutManager);
		adapter = new QueueAdapter(inflater);
		queueList.setAdapter(adapter);
		new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
			@Override
			public boolean canDrag(int position) {
				// Returning true for every position lets any row be dragged.
				return true;
			}
		})).attachToRecyclerView(queueList);
		// The initial fill goes through the same handler as bus events. Items are therefore loaded
		// here only if this filter passes the isNotNone and matches(-9) check; the adapter is
		// already set, so the null check passes.
		onMusicListChanged(ValueFilter.create(1, -1));
		return view;
	}

	@Override
	protected boolean shouldInterceptTouch() {
		return true;
	}

	@Override
	protected void addToContainer() {
		super.addToContainer();
		// Scrolling is skipped for an empty list so no position outside an empty adapter is
		// requested.
		if (linearLayoutManager != null && adapter.getItemCount() > 0) {
			linearLayoutManager.scrollToPosition(VideoController.getInstance().getCursor());
		}
		if (styleText != null && styleImage != null) {
			styleText.setText(ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
			styleImage.setImageResource(ModeStyleUtil.getModeIcon(VideoController.getInstance().getMode()));
		}
		updateLayout(activity.getResources().getConfiguration());
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_queue_style:
			// The mode advances one step and is persisted. It is then read back from the
			// controller, so the toast, the label and the icon all show the value actually stored.
			VideoController.getInstance().setPlayModeAndPersist(ModeStyleUtil.getNextPlayMode(VideoController.getInstance().getMode()));
			ToastUtil.show(activity, ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
			styleText.setText(ModeStyleUtil.getModeTitle(VideoController.getInstance().getMode()));
			styleImage.setImageResource(ModeStyleUtil.getModeIcon(VideoController.getInstance().getMode()));
			break;
		case R.id.image_close_queue:
		case R.id.queue_overlay_outside:
			hide();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Paired with the unregister in onDestroy; bus events reach this overlay only between the
		// two calls.
		MainThreadBus.getInstance().register(this);
	}

	@Subscribe
	public void onMusicChanged(MediaItemHolder messenger) {
		if (adapter != null) {
			// The "updateSelect" payload goes to the payload overload of onBindViewHolder, which
			// only recomputes the highlight and does not reload thumbnails.
			adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateSelect");
		}
	}

	@Subscribe
	public void onMusicListChanged(ValueFilter filter) {
		// Reloads from the controller only for filters that are set and match -9; other
		// list-change events are ignored.
		if (adapter != null && filter.isNotNone() && filter.matches(-9)) {
			adapter.setItems(VideoController.getInstance().getItems(false));
		}
	}

	@Override
	public void onDestroy() {
		MainThreadBus.getInstance().unregister(this);
	}

	/**
	 * Holds the queue as a raw List whose elements are cast to MediaItem when bound. It is null
	 * until setItems runs, and the count comes from ListUtils.size.
	 */
	private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {

		private LayoutInflater inflater;
		private List items;

		public QueueAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public void onItemMove(int from, int to) {
			// Both indices must lie within the current count. The swap is applied to the local
			// list and the controller together, so the cursor comparison in updateSelection keeps
			// matching the controller's order.
			if (from > -1 && from < getItemCount() && to > -1 && to < getItemCount()) {
				Collections.swap(items, from, to);
				VideoController.getInstance().swapItems(from, to);
			}
		}

		@Override
		public void onBindViewHolder(QueueItemHolder holder, int position) {
			holder.bind((MediaItem) items.get(position));
		}

		@Override
		public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new QueueItemHolder(inflater.inflate(R.layout.video_overlay_queue_item, parent, false));
		}

		public void setItems(List items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return ListUtils.size(items);
		}

		@Override
		public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
			// Any non-empty payload means a selection-only refresh; without a payload the call
			// falls back to the full bind.
			if (ListUtils.size(payloads) > 0) {
				holder.updateSelection();
			} else {
				super.onBindViewHolder(holder, position, payloads);
			}
		}

	}

	private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView cover;
		private TextView title, duration;

		public QueueItemHolder(View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.item_queue_image);
			title = itemView.findViewById(R.id.item_queue_title);
			duration = itemView.findViewById(R.id.item_queue_duration);
			itemView.setOnClickListener(this);
			// Uses textColor, which was captured in createView, so holders built after a theme
			// change still use the colour from when the view was built.
			title.setTextColor(ColorUtils.createColorStateList(0xffffffff, textColor));
			duration.setTextColor(ColorUtils.createColorStateList(0xffffffff, textColor));
		}

		public void bind(MediaItem media) {
			ImageLoader.load(cover, new ImageRequest(media).placeholder(VideoResources.getDefaultThumbnail(false, false)));
			title.setText(VideoPlayUtils.getDisplayName(media));
			duration.setText(TimeFormatter.formatTime(media.getDuration()));
			updateSelection();
		}

		public void updateSelection() {
			// A row counts as selected when its adapter position equals the controller cursor;
			// title and duration share the same selected state.
			boolean select = VideoController.getInstance().getCursor() == getAdapterPosition();
			title.setSelected(select);
			duration.setSelected(select);
		}

		@Override
		public void onClick(View v) {
			// The tapped adapter position is handed to the controller with a null first argument,
			// then the queue closes.
			VideoController.getInstance().setMusic(null, getAdapterPosition());
			hide();
		}

	}

	@Override
	public boolean applyTheme(Theme theme, Object object, View view) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateLayout(newConfig);
	}

	/**
	 * Portrait stacks the panel above the outside area: the panel gets the full width and 40% of
	 * the height, the outside area 60% of the height. Landscape places them side by side: the
	 * panel gets half the width and the full height. Example in portrait at 1080x2340: the panel
	 * is 1080x936 and the outside height is 1404. The outside area's weight receives setLx as it
	 * is.
	 */
	private void updateLayout(Configuration newConfig) {
		// Before createView runs the views are null, so nothing is laid out.
		if (queueList == null) {
			return;
		}
		int setPx = 0;
		int setPy = 0;
		int setLx = 0;
		int setLy = 0;
		int xs = ScreenUtil.getScreenWidth(activity);
		int ys = ScreenUtil.getScreenHeight(activity);
		int wxs = ScreenUtil.getScreenWidth(activity);
		int wys = ScreenUtil.getScreenHeight(activity);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			rootView.setOrientation(LinearLayout.VERTICAL);
			setPx = xs;
			setPy = (int) (ys * 0.4d);
			setLx = wxs;
			setLy = (int) (wys * 0.6d);
		} else {
			rootView.setOrientation(LinearLayout.HORIZONTAL);
			setPx = (int) (xs * 0.5f);
			setPy = ys;
			setLx = (int) (ys * 0.5d);
			setLy = wys;
		}
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) queueParent.getLayoutParams();
		LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) outsideView.getLayoutParams();
		l1.width = setPx;
		l1.height = setPy;
		l2.weight = setLx;
		l2.height = setLy;
		queueParent.setLayoutParams(l1);
		outsideView.setLayoutParams(l2);
	}

}
