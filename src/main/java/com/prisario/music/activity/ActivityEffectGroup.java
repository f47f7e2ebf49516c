/*
 * Shows the audio effect groups in a grid and keeps the toolbar readable while the grid scrolls.
 * The grid's first item is a header view built by EffectGroupHeader, and each EffectGroupsEvent
 * rebinds that header and refreshes the adapter. Volume changes reach the header through the
 * VolumeController listener, which is registered in initViews and removed in onDestroy. The span
 * count (3 in portrait, 5 in landscape) is set when the layout manager is built and changed again
 * on configuration changes. The scroll offset of the grid drives the toolbar background alpha.
 */
package com.prisario.music.activity;

import audio.AudioSessionManager;
import app.audioui.EffectGroupHeader;
import effect.EffectGroupsEvent;
import adapters.EffectGroupAdapter;
import app.equalizer.VolumeController;
import decoration.GridSpacingDecoration;
import skin.Theme;
import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;

public class ActivityEffectGroup extends BaseActivity implements VolumeController.VolumeListener {

    /**
     * Created in initViews; stays null until then, and onEvent uses that null as the sign that the
     * views are not ready.
     */
    private EffectGroupAdapter adapter;
    private Toolbar toolbar;
    private View toolbarParent;
    private RecyclerView recyclerView;
    /**
     * Kept so the spacing decoration can be removed before a new one is added; without that,
     * spacing would stack on each rebuild.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * The same manager that is on the RecyclerView; updateToolbarAlpha reads the scroll offset
     * from it, so it must be replaced whenever the manager is.
     */
    private RecyclerView.LayoutManager layoutManager;
    private EffectGroupHeader presenter;

    // Fades in the toolbar background over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        // For example, a toolbar parent 300 px tall gives a limit of 100 px, a 50 px scroll gives
        // a ratio of 0.5 and an alpha of (int) 127.5 = 127, and any scroll past 100 px gives full
        // opacity. A height of zero before layout leaves the ratio at 0.
        int maxScrollOffset = toolbarParent.getHeight() / (4 - 1);
        float alphaRatio = 0;
        if (maxScrollOffset > 0) {
            int scrollOffset = layoutManager.computeVerticalScrollOffset(null);
            if (scrollOffset > 0) {
                alphaRatio = scrollOffset > maxScrollOffset ? 1.0f : (scrollOffset * 1.0f / maxScrollOffset);
            }
        }
        // Only the alpha changes with the ratio; the RGB part of the color stays fixed.
        toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (255 * alphaRatio)));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityEffectGroup.class);
        context.startActivity(intent);
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        // Events can arrive before initViews has built the adapter; those are ignored because the
        // header and list would not exist yet.
        if (data instanceof EffectGroupsEvent && adapter != null) {
            // The header is bound before the refresh so the rebuilt list shows the new header
            // state.
            presenter.bind(((EffectGroupsEvent) data).getHeader());
            adapter.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbarParent = contentView.findViewById(R.id.toolbar_parent);
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = contentView.findViewById(R.id.effect_group_recycle_view);
        // Builds the layout manager before the scroll listener is added, so the field
        // updateToolbarAlpha reads is already set when the first scroll arrives.
        updateLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The header view is handed to the adapter, which places it at position 0; the span lookup
        // makes that position fill a whole row.
        presenter = new EffectGroupHeader(this, recyclerView);
        adapter = new EffectGroupAdapter(getLayoutInflater(), presenter.getView());
        recyclerView.setAdapter(adapter);
        // Renders the effect groups held right now by the session manager, so the screen is filled
        // without waiting for an event to be posted.
        onEvent(new EffectGroupsEvent(AudioSessionManager.getInstance().getEffectGroups()));
        VolumeController.getInstance().addListener(this);
    }

    @Override
    public void onVolumeChanged() {
        presenter.updateVolume();
    }

    @Override
    public boolean applyTheme(Theme manager, Object text, View view) {
        // Each branch handles one theme tag and returns true to stop further handling; tags that
        // are not matched fall through to the base class.
        if ("groupBoost".equals(text)) {
            // The two stroke drawables share a 50 dp radius and a 1.5 dp stroke and differ only in
            // stroke color, the second one using the theme color.
            ViewUtils.setBackground(view, ColorUtils.createStateDrawable(DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 1.5f),
                    0xb3ffffff, 0x1affffff),
                    DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 1.5f), manager.getThemeColor(), 0x1affffff), null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(
                    0xb3ffffff, manager.getThemeColor()));
            return true;
        }
        if ("groupEffectText".equals(text)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(
                    0xb3ffffff, manager.getThemeColor()));
            return true;
        }
        if ("groupSeek".equals(text)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(manager.getThemeColor());
            // Pairs a translucent white track with a theme-colored progress part; the final 10 is
            // passed to the helper as given.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, manager.getThemeColor(), 10));
            return true;
        }

        if ("groupSelectBox".equals(text)) {
            ImageViewCompat.setImageTintList((SelectBox) view, ColorUtils.createColorStateList(
                    0xb3ffffff, manager.getThemeColor()));
            return true;
        }
        if ("effectStroke".equals(text)) {
            GradientDrawable strokeDrawable = new GradientDrawable();
            strokeDrawable.setStroke(DensityUtil.dp2px(this, 1.5f), manager.getThemeColor());
            strokeDrawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtils.setBackground(view, strokeDrawable);
            return true;
        }
        return super.applyTheme(manager, text, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only runs after initViews has set the RecyclerView, and only acts when the current
        // manager is a grid.
        if (recyclerView != null) {
            RecyclerView.LayoutManager oldLayoutManage = recyclerView.getLayoutManager();
            if (oldLayoutManage instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    // The same decoration is removed and added back so it is applied again under
                    // the new span count.
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // For example, turning the device to landscape switches the grid from 3 to 5
                // columns. The header still fills a whole row because the span lookup reads the
                // span count when it is called.
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                GridLayoutManager layoutManager = (GridLayoutManager) oldLayoutManage;
                layoutManager.setSpanCount(spanCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        VolumeController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Runs after the base theme is applied, so this status bar mode overrides whatever the
        // base class set.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                // The old decoration is removed first; a new GridSpacingDecoration is built for
                // the new manager below.
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Uses the current screen orientation, while onConfigurationChanged uses the
            // orientation from the new configuration.
            int spanCount = ScreenUtil.isLandscape(this) ? 5 : 3;
            GridLayoutManager layoutManager = new OffsetGridLayoutManager(this, spanCount);
            // The header item spans the whole row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        // Reads the live span count rather than the value at creation time, so a
                        // later setSpanCount keeps the header full-width.
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            // The decoration gets the new manager so its spacing follows that manager's span
            // layout.
            itemDecoration = new GridSpacingDecoration(layoutManager, DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 16), DensityUtil.dp2px(this, 16));
            recyclerView.addItemDecoration(itemDecoration);
            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}
