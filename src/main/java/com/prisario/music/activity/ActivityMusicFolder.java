/*
 * Hosts the folder list screen. On first creation it places AlbumSetFragment in the main container
 * and the two control fragments in the banner slots of a sliding panel. The toolbar's more item
 * passes its view to the hosted fragment as an anchor, and the search item opens ActivitySearch.
 * Back collapses an expanded panel before leaving.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.dialog2.BaseThemeFragment;
import app.ui.fragment.AlbumSetFragment;
import app.ui.fragment.MainControlFragment;
import app.ui.fragment.MiniControlFragment;
import app.common.WidgetUiHelper;
import app.music.ToolbarHelper;
import skin.Theme;
import util.StatusBarUtil;

public class ActivityMusicFolder extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private SlidingUpPanelLayout slidingPanel;
    private Toolbar toolbar;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_main);
        // The more item is made visible on this screen.
        toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(R.string.folder);
        ToolbarHelper.setupToolbar(toolbar);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));

        // Only on a fresh start; after recreation the fragment manager restores these fragments
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumSetFragment.newInstance(-6), AlbumSetFragment.class.getName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MiniControlFragment.newInstance(), MiniControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_folder;
    }

    @Override
    protected int getThemeStyle(Theme t) {
        return WidgetUiHelper.getControlBackgroundColor(this, t);
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            View anchorView = toolbar.findViewById(item.getItemId());
            // If the item has no view in the toolbar there is nothing to anchor to, so the click
            // is reported as unhandled.
            if (anchorView == null) {
                return false;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            // Only a BaseThemeFragment receives the anchor; any other fragment is left alone.
            if (fragment instanceof BaseThemeFragment) {
                ((BaseThemeFragment) fragment).onViewReady(anchorView);
            }
        } else if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.start(this);
        }
        // Every other item counts as handled, even when nothing was done.
        return true;
    }
}
