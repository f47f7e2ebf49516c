package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.view.select.SingleSelectGroup;

import app.audioui.MainTabHelper;
import app.common.WidgetUiHelper;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.ShortcutUtil;
import app.music.ToolbarHelper;
import app.permission.NotificationPermissionDialog;
import app.ui.fragment.AlbumSetFragment;
import app.ui.fragment.MusicSetFragment;
import app.ui.fragment.PlaylistFragment;
import app.ui.fragment.SlidingMenuFragment;
import permission.PermissionRequester;
import permission.ShortcutState;
import skin.Theme;
import util.StatusBarUtil;

/**
 * The launcher: the music library in tabs (tracks, albums, artists, genres, playlists, in the
 * order and with the visibility MainTabHelper keeps), the drawer menu, and the sliding panel
 * with the play bar and the player controls.
 */
public class MainActivity extends BaseActivity implements SingleSelectGroup.OnSingleSelectListener,
        Toolbar.OnMenuItemClickListener {

    /**
     * A tab fragment's tag is this prefix plus its tab type, for example "main_tab_2". onSelected
     * uses the tag to skip replacing the tab already shown.
     */
    private static final String TAB_TAG = "main_tab_";

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private SingleSelectGroup tabGroup;
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        drawerLayout = findViewById(R.id.main_drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_main);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarHelper.setupToolbar(toolbar);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));

        // After a recreate the restored fragments are kept, so they are added on a fresh start
        // only.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_menu_container, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .commit();
            // The banner fragments follow the same fresh-start-only rule as the menu.
            WidgetUiHelper.replaceFragments(this, R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }

        tabGroup = findViewById(R.id.main_tab_group);
        tabGroup.setOnSingleSelectListener(this);
        // This restores the last chosen tab. onSelected saves the index on every selection.
        tabGroup.reloadAndSelect(MusicPreferences.getInstance().getMainTabIndex());

        // Shortcuts are created on every creation, recreations included.
        ShortcutUtil.createShortcuts(this);
        // A file opened or shared from another app plays; a restored screen does not repeat it.
        if (savedInstanceState == null) {
            ShortcutUtil.handleShortcutIntent(this, getIntent(), false);
        }
        // The player posts its notification: while notifications are off, a fresh start asks.
        if (savedInstanceState == null && PermissionRequester.getInstance().checkState(this,
                PermissionRequester.TYPE_NOTIFICATION).getStatus() != ShortcutState.STATUS_GRANTED) {
            NotificationPermissionDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity is handled like the one that started it.
        ShortcutUtil.handleShortcutIntent(this, intent, false);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Back to the library: closes the drawer and the expanded player.
     */
    public void openLibrary() {
        drawerLayout.closeDrawer(GravityCompat.START);
        slidingPanel.collapse();
    }

    /**
     * Makes sure the sliding panel with the play bar is shown.
     */
    public void showSlidingPanel() {
        View panel = findViewById(R.id.main_panel);
        // The panel may be absent from the layout, and an already visible panel is left as it is.
        if (panel != null && panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the tab bar from the saved tab list, keeping the selected tab when it is still
     * shown.
     */
    public void refreshTabs() {
        tabGroup.reloadAndSelect(tabGroup.getSelectIndex());
    }

    @Override
    public boolean onPreSelect(ViewGroup group, View v, int setId) {
        // Returning false lets every selection go through.
        return false;
    }

    @Override
    public void onSelected(ViewGroup group, View v, int setId) {
        // The index and title update before the check below, so they stay current even when the
        // fragment is kept.
        MusicPreferences.getInstance().setMainTabIndex(setId);
        toolbar.setTitle(MainTabHelper.getTabTitleRes(setId));
        String tag = TAB_TAG + setId;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Picking the shown tab again, or a recreate that restored its fragment, keeps that
        // fragment and its scroll state.
        if (current != null && tag.equals(current.getTag())) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, createTabFragment(setId), tag)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment of a tab type: 0 tracks, 1 albums, 2 artists, 3 genres, 4 playlists, any
     * other the folders.
     */
    private Fragment createTabFragment(int tabType) {
        switch (tabType) {
            case 0:
                return MusicSetFragment.newInstance(MusicSetUtil.createTracksSet(this));
            case 1:
                return AlbumSetFragment.newInstance(-5, true);
            case 2:
                return AlbumSetFragment.newInstance(-4, true);
            case 3:
                return AlbumSetFragment.newInstance(-8, true);
            case 4:
                return PlaylistFragment.newInstance();
            default:
                return AlbumSetFragment.newInstance(-6);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.start(this);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then collapses the expanded player, and only then leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }
}
