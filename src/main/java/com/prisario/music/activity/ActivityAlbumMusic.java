/*
 * Hosts an album or music-set screen: AlbumMusicFragment in the main container, two player-control
 * fragments and a sliding-up panel. launchWithFlags packs the set and options into the intent. On
 * first creation, initViews resolves the set and installs the three fragments; after recreation,
 * the restored fragments are kept. onFragmentViewReady then hands the location view to the content
 * fragment, and back collapses the panel before closing.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.common.WidgetUiHelper;
import app.dialog2.BaseThemeFragment;
import app.music.ContainerHelper;
import app.music.MusicSetUtil;
import app.ui.fragment.AlbumMusicFragment;
import app.ui.fragment.MainControlFragment;
import app.ui.fragment.MiniControlFragment;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import skin.Theme;

public class ActivityAlbumMusic extends BaseActivity {

    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";
    private static final String KEY_SHOW_GIFT_WALL = "KEY_SHOW_GIFT_WALL";
    private static final String KEY_SHOW_BANNER_AD = "KEY_SHOW_BANNER_AD";

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;

    /**
     * Always asks for the banner.
     */
    public static void launch(Context context, MusicSet musicSet, boolean clearTop, boolean showGiftWall) {
        launchWithFlags(context, musicSet, clearTop, showGiftWall, true);
    }

    /**
     * When clearTop is true, setFlags replaces any flags already on the intent.
     */
    public static void launchWithFlags(Context context, MusicSet musicSet, boolean clearTop, boolean showGiftWall, boolean showBanner) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        intent.putExtra(KEY_SHOW_GIFT_WALL, showGiftWall);
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(KEY_SHOW_BANNER_AD, showBanner);
        context.startActivity(intent);
    }

    /**
     * Sources are tried in order: JSON in extra_data, but only when extra_type is "music_set";
     * then the parcelable under KEY_MUSIC_SET; then a tracks set built by MusicSetUtil. A JSON
     * parse that yields null falls through to the next source.
     */
    private MusicSet getMusicSetFromIntent(Intent intent) {
        String type = intent.getStringExtra("extra_type");
        String data = intent.getStringExtra("extra_data");
        MusicSet musicSet = null;
        if ("music_set".equals(type)) {
            musicSet = MusicSetUtil.musicSetFromJson(data);
        }
        if (musicSet == null) {
            musicSet = intent.getParcelableExtra(KEY_MUSIC_SET);
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(this);
        }
        return musicSet;
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        ContainerHelper.setupContainer(view, R.id.main_fragment_container);
        locationView = findViewById(R.id.recyclerview_location);
        // Kept hidden until the content fragment's view is ready and the fragment decides.
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        // Only on first creation. After a recreation the FragmentManager restores the fragments
        // itself, and replacing them again would rebuild them.
        if (bundle == null) {
            MusicSet musicSet = getMusicSetFromIntent(getIntent());
            boolean showGiftWall = getIntent().getBooleanExtra(KEY_SHOW_GIFT_WALL, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(musicSet, showGiftWall), AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MiniControlFragment.newInstance(), MiniControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    @Override
    public void onFragmentViewReady() {
        // Posting defers the lookup to a later main-thread message, after the committed
        // transaction has had a chance to run. The container's fragment must be a
        // BaseThemeFragment or the cast throws.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseThemeFragment frag = (BaseThemeFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (frag != null) {
                    frag.resetFloatingViews(null, locationView);
                } else {
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The panel handles back first by collapsing. The activity closes only when the panel
        // returns false.
        if (!slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }
}
