/*
 * Dialog for choosing which main tabs are visible and in what order, shown as a RecyclerView list
 * with a drag handle and a select toggle on each row. TabAdapter holds the working tab list; the
 * rows change its visible flags in place, and ItemTouchHelper drags swap entries through
 * onItemMove. The list comes from DialogDataStore after a state restore, or otherwise from
 * MainTabHelper. OK saves it only when it differs from the stored list and then asks each
 * MainActivity listener to refresh its tabs. Cancel drops the edits.
 */
package app.dialog3;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.MainActivity;

import app.dialog2.BaseActivityDialog;
import app.dialog2.PlayerCallback;

import drag.DragCallback;
import drag.DragStateListener;
import drag.ItemMoveListener;

import res.DrawableLoader;

import app.player4.AudioController;

import skin.ThemeManager;

import app.audioui.MainTabHelper;
import app.audioui.MainTabHelper.TabItem;

import util.DensityUtil;
import util.DialogDataStore;
import util.ListUtils;
import util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TabManagerDialog extends BaseActivityDialog implements View.OnClickListener {

    /**
     * Created in onCreateView; the adapter's list is what applyChanges saves and
     * onSaveInstanceState stores.
     */
    private TabAdapter tabAdapter;
    /**
     * Long-press drag is turned off, so rows are dragged only through startDrag from the handle's
     * touch listener.
     */
    private ItemTouchHelper itemTouchHelper;

    private class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, DragStateListener {
        TextView titleView;
        ImageView selectView;
        ImageView dragHandle;
        TabItem item;

        TabViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleView = itemView.findViewById(R.id.tab_manager_item_text);
            selectView = itemView.findViewById(R.id.tab_manager_item_select);

            selectView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);

            // Each row is themed with this dialog as the theme handler.
            ThemeManager.getInstance().applyTheme(itemView, TabManagerDialog.this);
        }

        void bind(TabItem item) {
            this.item = item;
            titleView.setText(item.getTitleRes());
            selectView.setSelected(item.visible);
            // Alpha is reset because a recycled holder may still carry the 0.8 set during a drag.
            itemView.setAlpha(1f);
        }

        private int countSelected() {
            int count = 0;
            // Counts visible tabs across the whole adapter list, not just the rows on screen.
            List<TabItem> items = tabAdapter.items;
            if (items != null) {
                Iterator<TabItem> it = items.iterator();
                while (it.hasNext()) {
                    if (it.next().visible) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public void onClick(View v) {
            // Keeps at least one and at most five tabs visible.
            if (selectView.isSelected()) {
                // A selected tab can be hidden only while more than one is visible; a hidden tab
                // can be shown only while fewer than five are. With five visible, tapping a hidden
                // tab does nothing.
                if (countSelected() > 1) {
                    selectView.setSelected(false);
                    item.visible = false;
                }
            } else if (countSelected() < 5) {
                selectView.setSelected(true);
                item.visible = true;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching down on the handle starts the drag at once; returning true consumes the
            // event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> implements ItemMoveListener {
        List<TabItem> items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List<TabItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemMove(int oldPosition, int newPosition) {
            // Positions outside the list are ignored. The two entries are swapped, so a drag
            // applied one step at a time moves a tab along the list.
            if (items != null && oldPosition < getItemCount() && newPosition < getItemCount() && oldPosition > -1 && newPosition > -1) {
                Collections.swap(items, oldPosition, newPosition);
            }
        }
    }

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The working list is stored under a fixed key so that onCreateView can restore the edits
        // after the dialog is recreated.
        DialogDataStore.put("DialogTabManagerItems", tabAdapter.items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) root.findViewById(R.id.tab_manager_title)).setText(buildTitle());

        RecyclerView recyclerView = root.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        List<TabItem> items = null;
        if (savedInstanceState != null) {
            // Only on a restore is the stored list read back; if none is found, the saved tab list
            // is loaded.
            items = (List<TabItem>) DialogDataStore.get("DialogTabManagerItems", true);
        }
        if (items == null) {
            items = MainTabHelper.loadTabList();
        }
        tabAdapter = new TabAdapter(inflater, items);
        recyclerView.setAdapter(tabAdapter);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                applyChanges();
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private CharSequence buildTitle() {
        String template = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannable = new SpannableString(template);
        Drawable dragIcon = DrawableLoader.getDrawable(activity, R.drawable.vector_item_drag_black);
        if (dragIcon != null) {
            DrawableCompat.setTintList(dragIcon, ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getTextColor()));
            int size = DensityUtil.dp2px(activity, 24.0f);
            dragIcon.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(dragIcon, ImageSpan.ALIGN_BOTTOM);
            // The "%s" placeholder in the title is replaced by the drag icon.
            int markerIndex = template.indexOf("%s");
            // The span covers the two characters of "%s". If
            // the title had no "%s", indexOf would give -1 and setSpan would throw.
            spannable.setSpan(imageSpan, markerIndex, 2 + markerIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    protected int getWindowHeight(Configuration config) {
        // In landscape the base height is used as is.
        if (ScreenUtil.isLandscape(activity)) {
            return super.getWindowHeight(config);
        }
        // For example, with a screen 1920 px high and a scale of 3 for both dp and sp, the content
        // is 1080 + 60 + 20 = 1160 px and the cap is 1280 px, so the base height is used. Despite
        // its name, halfScreen holds two thirds of the screen height.
        int contentHeight = DensityUtil.dp2px(activity, 360.0f) + DensityUtil.sp2px(activity, 20.0f) + 20;
        int halfScreen = (ScreenUtil.getScreenHeight(activity) * 2) / 3;
        return contentHeight > halfScreen ? halfScreen : super.getWindowHeight(config);
    }

    private void applyChanges() {
        List<TabItem> newItems = tabAdapter.items;
        // Nothing is saved or refreshed when the order and visibility match what is already
        // stored.
        if (!ListUtils.isSameList(newItems, MainTabHelper.loadTabList())) {
            MainTabHelper.saveTabList(newItems);
            // The listener list is copied before iterating, so refreshTabs can change the original
            // list without disturbing the loop.
            for (PlayerCallback listener : new ArrayList<PlayerCallback>(AudioController.getInstance().getListeners())) {
                if (listener instanceof MainActivity) {
                    ((MainActivity) listener).refreshTabs();
                }
            }
        }
    }
}
