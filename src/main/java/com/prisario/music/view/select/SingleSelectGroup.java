/*
 * A horizontal tab bar that rebuilds its items from MainTabHelper's visible tab list and keeps
 * exactly one of them selected by tab type (the "set id"). reloadAndSelect resets the bar height,
 * rebuilds the items through setVisibleList, selects one, notifies the listener and applies the
 * theme. Clicks pass through the listener's onPreSelect veto before the selection moves.
 * VerticalItemView children call applyLayoutOnce when their label overflows, which makes the bar
 * taller. That growth can happen only once per reload, because reloadAndSelect clears
 * layoutApplied.
 */
package com.prisario.music.view.select;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ezmusicplayer.demo.R;

import res.DrawableLoader;

import app.styleables.StyleableIds;

import util.DensityUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import skin.ThemeManager;

import app.audioui.MainTabHelper;

public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {
    /**
     * onPreSelect returning true cancels a click. onSelected fires after the selection has moved,
     * and once from reloadAndSelect.
     */
    public interface OnSingleSelectListener {
        boolean onPreSelect(ViewGroup group, View v, int setId);

        void onSelected(ViewGroup group, View v, int setId);
    }

    private OnSingleSelectListener listener;
    /**
     * Holds the set id (tab type) of the selected item, not a child position. -1 means nothing is
     * selected yet.
     */
    private int selectIndex = -1;
    private int visibleCount = 3;
    private boolean layoutApplied = false;

    private final List itemViews;

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = getResources().obtainAttributes(attrs, StyleableIds.singleSelectGroupAttrs);
        visibleCount = typedArray.getInt(0, visibleCount); //读取属性
        typedArray.recycle();
        itemViews = new ArrayList();
    }

    /**
     * Returns -1 for a view that is not one of the current items.
     */
    private int getSetIdOf(View view) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i) == view) {
                VerticalItemView verticalItemView = (VerticalItemView) view;
                return verticalItemView.getSetId();
            }
        }
        return -1;
    }

    /**
     * The argument is a set id. If no rebuilt item has that id, the first child is selected
     * instead, and nothing is selected when the list is empty.
     */
    public void reloadAndSelect(int selectIndex) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getContext().getResources().getDimension(R.dimen.bottom_tab_height)));
        layoutApplied = false;

        // 刷新列表
        setVisibleList(MainTabHelper.loadVisibleTabList());
        //刷新选中
        View selectView = null;
        // The children were just rebuilt unselected, so selecting one here needs no clearing of
        // the others.
        final int countView = getChildCount();
        for (int i = 0; i < countView; i++) {
            View view = getChildAt(i);
            if (view instanceof VerticalItemView && ((VerticalItemView) view).getSetId() == selectIndex) {
                selectView = view;
                break;
            }
        }
        if (selectView == null) selectView = getChildAt(0);
        if (selectView != null) {
            selectView.setSelected(true);
            // Reads the id back from the view, so the stored value matches the item actually
            // chosen even when the first-child fallback was used.
            this.selectIndex = getSetIdOf(selectView);
            if (listener != null) listener.onSelected(this, selectView, this.selectIndex);
        }
        ThemeManager.getInstance().applyTheme(this);
    }

    /**
     * Used by items whose labels need two lines. Later calls do nothing until reloadAndSelect
     * clears the flag.
     */
    public void applyLayoutOnce() {
        if (!layoutApplied) {
            // Raises the bar to 84 dp so wrapped two-line labels fit,
            // applied at most once per reload.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 84));
            setLayoutParams(params);
            layoutApplied = true;
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Proceeds only if no listener vetoes and the tapped item is not already selected. Re-tapping
     * the current tab therefore fires nothing.
     */
    @Override
    public void onClick(View v) {
        int setId = getSetIdOf(v);
        if ((listener == null || !listener.onPreSelect(this, v, setId)) && !v.isSelected()) {
            for (int i = 0; i < itemViews.size(); i++) {
                VerticalItemView vi = (VerticalItemView) itemViews.get(i);
                ViewUtils.setSelected((View) itemViews.get(i), setId == vi.getSetId());
            }
            selectIndex = setId;
            if (listener != null) listener.onSelected(this, v, setId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < itemViews.size(); i++) {
            ViewUtils.setEnabled((View) itemViews.get(i), enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the item states without calling the listener. Setting the current id again does
     * nothing.
     */
    public void setSelectIndex(int selectIndex) {
        if (this.selectIndex != selectIndex) {
            this.selectIndex = selectIndex;
            for (int i = 0; i < itemViews.size(); i++) {
                VerticalItemView vi = (VerticalItemView) itemViews.get(i);
                ViewUtils.setSelected((View) itemViews.get(i), selectIndex == vi.getSetId());
            }
        }
    }

    /**
     * Replaces every child. The views and itemViews lists must stay in step, because getSetIdOf
     * and the selection loops look only at itemViews.
     */
    public void setVisibleList(List<MainTabHelper.TabItem> visibleList) {
        removeAllViews();
        itemViews.clear();
        for (MainTabHelper.TabItem tabItem : visibleList) {
            VerticalItemView itemView = new VerticalItemView(getContext(), null);
            // Zero width with weight 1 gives each tab an equal share of the bar, for example four
            // tabs on a 1080 px bar get 270 px each.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            itemView.setLayoutParams(layoutParams);
            itemView.setmText(getContext().getString(tabItem.getTitleRes()));
            itemView.setmIconDrawable(DrawableLoader.getDrawable(getContext(), tabItem.getIconRes()));
            itemView.setmIconSize(DensityUtil.dp2px(getContext(), 24.0f));
            itemView.setmTextSize(DensityUtil.sp2px(getContext(), 12.0f));
            itemView.setmVerticalSpacing(DensityUtil.dp2px(getContext(), 6.0f));
            itemView.setTag("verticalItemView");
            itemView.setSetId(tabItem.getTabType());
            itemView.setOnClickListener(this);
            addView(itemView);
            itemViews.add(itemView);
        }
        invalidate();
    }

}
