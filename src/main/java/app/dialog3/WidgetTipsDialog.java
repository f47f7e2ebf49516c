/*
 * Shows a paged walkthrough of four widget tips: a ViewPager of images, a caption, left and right
 * arrows and one indicator dot per page. onCreateView builds the tip list, hands it to the adapter
 * and creates the dots. onPageSelected then keeps the caption, the dots and the arrows' enabled
 * state in step with the current page, whether it was reached by swipe or by arrow click. The root
 * layout's aspect ratio follows the orientation and is set again on configuration changes.
 */
package app.dialog3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;

import util.ColorUtils;
import util.DensityUtil;
import util.ScreenUtil;

import app.dialog2.BaseActivityDialog;

import cache.AlertDialogWrapper;

import skin.Theme;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends BaseActivityDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView leftButton;
    private LinearLayout mIndicatorLayout;
    private ViewPager pager;
    private ImageView rightButton;
    private SquareFrameLayout squareLayout;
    private TextView tipsText;
    /**
     * The adapter copies these same TipItem objects. onClick and onPageSelected index into this
     * list, so it must be filled before the first onPageSelected call.
     */
    private List<TipItem> tips;

    private class TipItem {
        private int imageRes;
        private int textRes;

        public TipItem(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

    /**
     * Each page is one ImageView added straight to the container and returned as its own key. That
     * is why isViewFromObject compares by identity and destroyItem removes the object as a view.
     */
    private class TipsAdapter extends PagerAdapter {
        private final List<TipItem> items;

        private TipsAdapter() {
            this.items = new ArrayList();
        }

        /**
         * Copies the list, so later changes to tips reach the adapter only through another
         * setItems call.
         */
        public void setItems(List<TipItem> list) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = (TipItem) this.items.get(position);
            ImageView imageView = (ImageView) WidgetTipsDialog.this.getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            imageView.setImageResource(item.imageRes);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Does nothing until onCreateView has set the layout; the ratio switches between a landscape
     * value and a portrait value.
     */
    private void updateSquareSize(Configuration configuration) {
        if (this.squareLayout != null) {
            this.squareLayout.setSquare(SquareHelper.create(0, ScreenUtil.isLandscape(configuration) ? 0.5625f : 1.56f));
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if (!"dialogArrow".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        }
        int primaryColor = theme.getDialogTextColor();
        // Tints the arrows with a state list keyed on enabled, so the setEnabled calls in
        // onPageSelected change their colour.
        ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createEnabledStateList(theme.getDialogSecondaryTextColor(), primaryColor));
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Arrows move one page and stop at the ends: right past the last index, or left below 0,
        // does nothing.
        if (id != R.id.dialog_widget_left) {
            if (id == R.id.dialog_widget_right) {
                int nextIndex = this.pager.getCurrentItem() + 1;
                if (nextIndex < this.tips.size()) {
                    this.pager.setCurrentItem(nextIndex);
                }
            }
        } else {
            int previousIndex = this.pager.getCurrentItem() - 1;
            if (previousIndex >= 0) {
                this.pager.setCurrentItem(previousIndex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSquareSize(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        this.squareLayout = (SquareFrameLayout) view;
        updateSquareSize(this.activity.getResources().getConfiguration());
        this.tipsText = view.findViewById(R.id.tips);
        this.leftButton = view.findViewById(R.id.dialog_widget_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = view.findViewById(R.id.dialog_widget_right);
        this.rightButton.setOnClickListener(this);
        this.pager = view.findViewById(R.id.dialog_widget_pager);
        this.pager.addOnPageChangeListener(this);
        TipsAdapter adapter = new TipsAdapter();
        this.pager.setAdapter(adapter);
        this.tips = new ArrayList();
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setItems(this.tips);
        this.mIndicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        // Each dot is a 6 dp square and every dot after the first gets a 10 dp left margin, so
        // four dots span 4 × 6 + 3 × 10 = 54 dp.
        int radius = DensityUtil.dp2px(this.activity, 6.0f);
        int margin = DensityUtil.dp2px(this.activity, 10.0f);
        for (int i = 0; i < this.tips.size(); i++) {
            ImageView imageView = new AppCompatImageView(this.activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            // Tints each dot by state; onPageSelected toggles the selected flag to mark the
            // current page.
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(ThemeManager.getInstance().getCurrentTheme().getDialogSecondaryTextColor(), ThemeManager.getInstance().getCurrentTheme().getDialogTextColor()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radius, radius);
            if (i > 0) {
                params.leftMargin = margin;
            }
            this.mIndicatorLayout.addView(imageView, params);
        }
        // Called directly so the caption, dots and arrows reflect page 0 before any page change
        // event.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        AlertDialogWrapper.release(this.activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int i = 0;
        // Selects exactly one dot, the one at position. On page 3 the right arrow is disabled
        // because 3 equals size − 1.
        while (i < this.mIndicatorLayout.getChildCount()) {
            this.mIndicatorLayout.getChildAt(i).setSelected(i == position);
            i++;
        }
        TipItem item = (TipItem) this.tips.get(position);
        this.tipsText.setText(item.textRes);
        this.leftButton.setEnabled(position > 0);
        this.rightButton.setEnabled(position < this.tips.size() - 1);
    }
}
