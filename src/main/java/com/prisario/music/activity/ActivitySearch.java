/*
 * Hosts the search screen: a SearchFragment in the main container and two player control fragments
 * in the banners of a sliding-up panel. The fragments are added only on first creation, since
 * after recreation the fragment manager restores them. Back first collapses an expanded panel and
 * leaves the screen only when nothing was collapsed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.ui.fragment.MainControlFragment;
import app.ui.fragment.MiniControlFragment;
import app.ui.fragment.SearchFragment;

import app.common.WidgetUiHelper;
import skin.Theme;

public class ActivitySearch extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        this.slidingPanel = findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel.addPanelSlideListener(new SlidingPanelListener(this.slidingPanel));
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName());
            transaction.replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName());
            transaction.replace(R.id.main_fragment_banner_2, MiniControlFragment.newInstance(), MiniControlFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    @Override
    public void onBackPressed() {
        // When this returns true the back press is consumed; otherwise normal back handling runs.
        if (!this.slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }
}
