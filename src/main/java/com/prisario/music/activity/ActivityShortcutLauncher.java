/*
 * Opens the player from shortcut intents. Shuffle and play actions go straight to the shared
 * AudioController, and the activity then finishes without showing anything. Search, recently added
 * and music-set shortcuts show a list fragment in the main container, beneath the two playback
 * control fragments in the sliding panel. parseIntent and handleIntent both test the shuffle and
 * play actions. initViews runs handleIntent only on a fresh start, and onNewIntent runs it for
 * later intents. loadData turns a MusicSet into an existence check, and onDataLoaded closes the
 * screen with a toast when the set is gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.sheet.BaseFragment;
import app.common.WidgetUiHelper;
import data.MusicDataManager;
import app.ui.fragment.AlbumMusicFragment;
import app.ui.fragment.MainControlFragment;
import app.ui.fragment.MiniControlFragment;
import app.ui.fragment.SearchFragment;
import app.music.MusicSetUtil;
import app.music.ContainerHelper;
import app.dialog2.BaseThemeFragment;
import app.player4.AudioController;
import skin.Theme;
import util.ToastUtil;

/**
 * 这个Acitivity是主要是用来处理快捷方式
 */
public class ActivityShortcutLauncher extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;

    /**
     * Dispatches on the intent action. Shuffle fills the queue with the set from createTracksSet,
     * and play resumes playback; both finish without adding a fragment. Every other action,
     * including none, replaces the main container without a back-stack entry, so back leaves the
     * activity.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().fillEmptyQueue(MusicSetUtil.createTracksSet(this), null);
            finish();
            return;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        }
        BaseThemeFragment baseThemeFragment;
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            baseThemeFragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            baseThemeFragment = AlbumMusicFragment.newInstance(MusicSetUtil.createRecentAddSet(this), false);
        } else {
            // Any other action lands here, including the action-less intents built by start().
            // Only extra_type "music_set" is parsed from the extra_data JSON; a missing or
            // different type leaves set null, and the recently added set is shown instead.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet set = null;
            if ("music_set".equals(type)) {
                set = MusicSetUtil.musicSetFromJson(data);
                // onParamsChanged is called only for ids above 1. The fragment below is built from
                // the same set either way.
                if (set.getId() > 1)
                    onParamsChanged(set);
            }
            baseThemeFragment = AlbumMusicFragment.newInstance(set == null ? MusicSetUtil.createRecentAddSet(this) : set, false);
        }
        showFragment(baseThemeFragment, false);
    }

    /**
     * Builds an explicit intent with no action, so handleIntent always takes the extras branch for
     * it.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        ContainerHelper.setupContainer(root, R.id.main_fragment_container);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false); //下面 调用updateLocationView再设置恢复
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        // After recreation the fragment manager restores its fragments itself. Adding the control
        // fragments and handling the intent only on a first creation keeps a rotation from
        // replaying the shortcut, for example shuffling the queue again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner,
                    MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).replace(
                    R.id.main_fragment_banner_2, MiniControlFragment.newInstance(), MiniControlFragment.class.getSimpleName()).commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        // Runs on both fresh and restored starts, so whichever fragment ends up in the container
        // receives the location view.
        onFragmentViewReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // Returns true after finishing for the two playback-only actions; every other action is
        // left to the base class.
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().fillEmptyQueue(MusicSetUtil.createTracksSet(this), null);
            finish();
            return true;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected Object loadData(Object data) {
        // A MusicSet is turned into a Boolean existence check, which onDataLoaded reads below.
        if (data instanceof MusicSet)
            return MusicDataManager.getInstance().hasMusicSet((MusicSet) data);
        return super.loadData(data);
    }

    @Override
    protected void onDataLoaded(Object item, Object result) {
        // Acts only on a Boolean produced for a MusicSet. A false result shows the
        // playlist-not-exist toast and finishes, and the base class still receives the call
        // afterwards.
        if (item instanceof MusicSet && result instanceof Boolean) {
            if (!((Boolean) result)) {
                ToastUtil.show(this, R.string.playlist_not_exit);
                finish();
            }
        }
        super.onDataLoaded(item, result);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return WidgetUiHelper.getControlBackgroundColor(this, theme);
    }

    /**
     * Replaces whatever the main container holds and tags the new fragment with its simple class
     * name. anim only decides whether the replacement is added to the back stack, so that back
     * returns to the previous fragment.
     */
    @Override
    public void showFragment(BaseFragment fragment, boolean anim) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, fragment, tag);
        if (anim) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentViewReady() {
        // Posted to the root view's main-thread queue, which runs it after the fragment
        // transaction committed earlier, so findFragmentById sees the fragment just placed.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseThemeFragment baseThemeFragment = (BaseThemeFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.main_fragment_container);
                if (baseThemeFragment != null) {
                    baseThemeFragment.resetFloatingViews(null, locationView);
                } else {
                    // With an empty container, the location view stays hidden.
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A press that only collapses the expanded panel does not close the activity.
        if (slidingPanel.collapseIfExpanded())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity receives a later shortcut here instead of through initViews.
        handleIntent(intent);
    }
}
