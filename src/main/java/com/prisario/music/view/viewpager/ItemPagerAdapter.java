package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that keeps its pages in holders, the way a RecyclerView adapter does. Pages that
 * leave the pager are kept for reuse. After notifyDataSetChanged each live page whose position
 * now shows a different item (isItemChanged) is bound again in place; pages past the new count
 * are removed.
 */
public abstract class ItemPagerAdapter extends PagerAdapter {

    /**
     * holders keeps the pages in the pager now, in the order they were instantiated rather than by
     * position. recycled keeps destroyed pages, with their views, for reuse.
     */
    private final List<PageHolder> holders = new ArrayList<>();
    private final List<PageHolder> recycled = new ArrayList<>();

    public abstract PageHolder onCreateHolder(int position);

    public abstract void onBindHolder(PageHolder holder);

    /** True when the holder no longer shows the item at its position. */
    public abstract boolean isItemChanged(PageHolder holder);

    /** The holders of the pages in the pager now. */
    public List<PageHolder> getHolders() {
        // This is the live list, not a copy; it changes as pages are instantiated and destroyed.
        return holders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // onCreateHolder runs only when nothing is recycled. A recycled holder is taken from the
        // end of the list and may have shown any other position.
        PageHolder holder = recycled.isEmpty() ? onCreateHolder(position) : recycled.remove(recycled.size() - 1);
        // Set before binding, since onBindHolder reads the position from the holder. Position is
        // set only here, so a rebound holder keeps it.
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((PageHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        PageHolder holder = (PageHolder) object;
        // POSITION_NONE makes the ViewPager destroy a page whose position is past the new count;
        // its holder then goes to recycled.
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        // The page is bound again in place and reported unchanged, so the ViewPager keeps the page
        // and its view instead of destroying and recreating it.
        if (isItemChanged(holder)) {
            onBindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }

    /**
     * One page: its view and the position it shows.
     */
    public static class PageHolder {
        public final View itemView;
        private int position;

        public PageHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
