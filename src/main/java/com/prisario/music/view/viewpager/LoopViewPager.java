package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A ViewPager that wraps round: past the last page comes the first again. With three pages or
 * more, the adapter is shown with a copy of the last page before the first and of the first after
 * the last; landing on a copy jumps, unseen, to the page it copies. Positions given to and by the
 * pager and its listeners are those of the adapter. With fewer than three pages it does not wrap
 * (a page can't be shown twice at once).
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter loopAdapter;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // Otherwise the old adapter would still call the observer and move this pager.
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            // Real page 0 is virtual 1 while looping. The move is silent, so listeners hear no
            // selection for the initial placement.
            setCurrentItemSilently(loopAdapter.toVirtual(0));
        }
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // item is a real position; while looping it is shifted by one for the copy page in front.
        super.setCurrentItem(loopAdapter == null ? item : loopAdapter.toVirtual(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        int virtual = super.getCurrentItem();
        return loopAdapter == null ? virtual : loopAdapter.toReal(virtual);
    }

    @Override
    protected int toRealPosition(int position) {
        return loopAdapter == null ? position : loopAdapter.toReal(position);
    }

    @Override
    protected void onScrollIdle() {
        if (loopAdapter == null || !loopAdapter.loops()) {
            return;
        }
        int virtual = super.getCurrentItem();
        // A copy page maps to the page it copies, and other pages stay as they are. With 5 pages
        // the virtual pages are 0..6: 0 becomes 5 and 6 becomes 1.
        int wanted = loopAdapter.toVirtual(loopAdapter.toReal(virtual));
        if (wanted != virtual) {
            // There is no smooth scroll and the move is silent. The copy shows the same content,
            // so neither the user nor the listeners see the jump.
            setCurrentItemSilently(wanted);
        }
    }

    /**
     * Shows the real adapter with a copy page at each end while it has three pages or more.
     */
    private final class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private int shownCount;
        private boolean countChanged;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                int virtual = LoopViewPager.super.getCurrentItem();
                // The pager's current item still follows the old layout, so it is mapped with the
                // old count; real.getCount() already gives the new one. With 5 shown, virtual 6 is
                // real 0.
                int current = shownCount >= 3 ? ((virtual - 1) % shownCount + shownCount) % shownCount : virtual;
                // True only during notifyDataSetChanged, which asks getItemPosition for each page.
                countChanged = real.getCount() != shownCount;
                notifyDataSetChanged();
                countChanged = false;
                shownCount = real.getCount();
                int count = real.getCount();
                if (count > 0) {
                    // The pager stays on the same real page, or the last one if the list got
                    // shorter. An empty list leaves the pager where it is.
                    setCurrentItemSilently(toVirtual(Math.min(current, count - 1)));
                }
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            shownCount = real.getCount();
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        /**
         * Reads the adapter's count now, not shownCount, so it already follows a change before the
         * observer runs.
         */
        boolean loops() {
            return real.getCount() >= 3;
        }

        int toReal(int virtual) {
            int count = real.getCount();
            if (!loops()) {
                return virtual;
            }
            // With 4 pages: virtual 0 is real 3, 1 is 0, 4 is 3 and 5 is 0. The second modulo
            // keeps virtual 0 from giving -1.
            return ((virtual - 1) % count + count) % count;
        }

        int toVirtual(int realPosition) {
            return loops() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            // One copy page at each end: 5 real pages are shown as 7.
            return count >= 3 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page and its copy ask the real adapter for the same real position, so it must give
            // a new object for each call.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A new count moves the copy pages (and all pages when looping starts or stops), so
            // every page is then rebuilt.
            int position = real.getItemPosition(object);
            return position == POSITION_UNCHANGED && !countChanged ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public Parcelable saveState() {
            // The state passes through unchanged; the current item ViewPager itself saves is
            // virtual.
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
