/*
 * Shows one music set as a collapsing app-bar header above a child MusicSetFragment that lists its
 * tracks. onViewReady reads the set from the arguments, or falls back to a tracks set, then sets
 * up the toolbar and menu. It then chooses either a tall artwork header or a plain toolbar from
 * the set id, and embeds the child list. Each playlist change calls reload(), which runs loadData
 * to refresh the set through MusicDataManager and then onDataLoaded to redraw artwork, titles,
 * drag behaviour and the add item. Scrolling the app bar fades the header and shows the collapsed
 * title only once fully collapsed.
 */
package app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.dialog2.BaseThemeFragment;
import app.dialog3.AlbumArtworkDialog;
import app.dialog3.MusicSetMenuDialog;
import app.image.CoverLoader;
import app.music.MusicSetUtil;
import app.music.PlayerActivityIntents;
import app.music.ToolbarHelper;
import app.ui.behavior.AppBarDragHelper;

import event.MusicSetRenameEvent;

import com.ezmusicplayer.demo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import data.MusicDataManager;

import util.ContextUtil;
import helper.TimeFormatter;
import util.ScreenUtil;
import util.StatusBarUtil;

public class AlbumMusicFragment extends BaseThemeFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {

    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private View topContainer;
    private ImageView albumImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView playTimeView;

    /**
     * The set this screen shows; non-null once readArguments has run, and rename events change its
     * name in place rather than replacing the instance.
     */
    private MusicSet musicSet;
    /**
     * Controls only the visibility of the menu_appwall item; false when the fragment has no
     * arguments.
     */
    private boolean showGiftWall;
    /**
     * Kept so onDataLoaded can show or hide it again once the set's track count is known.
     */
    private MenuItem addMenuItem;

    /**
     * The keys written here must match the ones readArguments reads back.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet, boolean showGiftWall) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        bundle.putBoolean("KEY_SHOW_GIFT_WALL", showGiftWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_album_music;
    }

    /**
     * Title is enabled only for large-header sets, because the other branch of onViewReady
     * disables it, so plain sets never load artwork. The destroyed check matters because this also
     * runs from a posted runnable and after reloads.
     */
    private void loadAlbumArt() {
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            CoverLoader.loadSetCover(albumImage, musicSet, R.drawable.default_album_large);
        }
    }

    /**
     * Falling back to a tracks set when none is passed lets every later method use musicSet
     * without null checks.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("KEY_MUSIC_SET");
            showGiftWall = bundle.getBoolean("KEY_SHOW_GIFT_WALL", false);
        } else {
            showGiftWall = false;
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(activity);
        }
    }

    /**
     * The toolbar always gets the path name; the header text views are filled only when the large
     * header is in use.
     */
    private void updateTitle() {
        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        if (collapsingToolbar.isTitleEnabled()) {
            titleView.setText(toolbar.getTitle());
            subtitleView.setText(MusicSetUtil.getSetTitle(musicSet));
        }
    }

    /**
     * A match on either the old or the new set triggers the update, and only the name is copied
     * onto the current instance, so the object handed to the child list is not replaced.
     */
    @Override
    public void onDataChanged(Object obj) {
        super.onDataChanged(obj);
        if (obj instanceof MusicSetRenameEvent) {
            MusicSet oldSet = ((MusicSetRenameEvent) obj).getOldSet();
            MusicSet newSet = ((MusicSetRenameEvent) obj).getNewSet();
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                updateTitle();
            }
        }
    }

    @Override
    protected Object loadData(Object param) {
        // Brings this set's count and artwork up to date from MusicDataManager each time data
        // loads, so it follows reload() calls too.
        MusicDataManager.getInstance().saveMusicSet(musicSet);
        // Returns the same instance, so onDataLoaded reads the refreshed count and artwork from
        // musicSet itself rather than from the data argument.
        return musicSet;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must run first: the menu visibility and the header branch below both read musicSet and
        // showGiftWall.
        readArguments();
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        AppBarLayout appBarLayout = coordinatorLayout.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims stop the collapsing layout from painting a colour over the header as
        // it collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        // Aligns the collapsed title with the reading direction, at the end for right-to-left
        // layouts.
        collapsingToolbar.setCollapsedTitleGravity(ContextUtil.isRtl(activity) ? Gravity.END : Gravity.START);
        toolbar = collapsingToolbar.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ToolbarHelper.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_album_music);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showGiftWall);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        // Only sets with an id of 1 or more can have tracks added; onDataLoaded narrows this
        // further by track count.
        addMenuItem.setVisible(musicSet.getId() >= 1);

        topContainer = collapsingToolbar.findViewById(R.id.top_container);
        albumImage = topContainer.findViewById(R.id.album);
        titleView = topContainer.findViewById(R.id.title);
        subtitleView = topContainer.findViewById(R.id.subtitle);
        playTimeView = topContainer.findViewById(R.id.play_time);
        topContainer.findViewById(R.id.change_picture).setOnClickListener(this);
        topContainer.findViewById(R.id.menu_shuffle).setOnClickListener(this);
        topContainer.findViewById(R.id.menu_more).setOnClickListener(this);
        // sets with ids -5, -4 and -8 show the large artwork header
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            // Header height is a fraction of screen height. For a 2000 px screen that is 1200 px
            // on a tablet or 1300 px on a phone, and the square artwork is 46% of the height, 920
            // px.
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            int height = ScreenUtil.getScreenHeight(activity);
            layoutParams.height = (int) (height * (ScreenUtil.isTablet(activity) ? 0.60f : 0.65f));
            collapsingToolbar.setLayoutParams(layoutParams);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
            int size = (int) ((ScreenUtil.isTablet(activity) ? 0.46f : 0.46f) * height);
            PlayerActivityIntents.setSize(albumImage, size, size);
            // Posting defers the cover load until the resized image view has been laid out.
            albumImage.post(() -> loadAlbumArt());
        } else {
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
            // Hiding the header and disabling the title also makes loadAlbumArt and the header
            // part of updateTitle do nothing for this set.
            topContainer.setVisibility(View.GONE);
            collapsingToolbar.setTitleEnabled(false);
        }

        updateTitle();
        // Skips the child transaction when the fragment has no host, since its child fragment
        // manager could not be used then.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MusicSetFragment.newInstance(musicSet),
                    MusicSetFragment.class.getSimpleName()).commit();
        }
        // Triggers reload() so loadData and onDataLoaded run right after the views exist.
        onPlayListChanged();
    }

    @Override
    protected void onDataLoaded(Object loadParam, Object data) {
        loadAlbumArt();
        updateTitle();
        AppBarDragHelper.setDragEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
        if (musicSet.getId() >= 1) addMenuItem.setVisible(musicSet.getMusicCount() > 0);
    }

    /**
     * The work is posted because commit() on the child transaction is asynchronous, so the child
     * may not be in the container yet. Afterwards it hands the floating views to the child, or
     * falls back to the base behaviour when there is no child.
     */
    @Override
    public void resetFloatingViews(final CustomFloatingActionButton customFab, final RecyclerLocationView indexView) {
        if (contentView == null) return;
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment can be detached before it
                // runs.
                if (getHost() == null) return;
                BaseThemeFragment fragment = (BaseThemeFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.resetFloatingViews(customFab, indexView);
                } else {
                    AlbumMusicFragment.super.resetFloatingViews(customFab, indexView);
                }
            }
        });
    }

    @Override
    public void onPlayListChanged() {
        reload();
    }

    /**
     * Writes to the play-time view inside topContainer, which is hidden for sets without the large
     * header.
     */
    public void setPlayTime(int time) {
        playTimeView.setText(TimeFormatter.formatTime(time));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_picture:
                AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_more:
                MusicSetMenuDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                break;
            // Shuffle is delegated to the child list's playAll; if the container holds anything
            // other than a MusicSetFragment, the tap does nothing.
            case R.id.menu_shuffle:
                Fragment fragment2 = getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment2 instanceof MusicSetFragment) {
                    ((MusicSetFragment) fragment2).playAll();
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
            case R.id.menu_more:
                MusicSetMenuDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                break;
            case R.id.menu_add:
                ActivityMusicSelect.launch(activity, musicSet);
                break;
            default:
                break;
        }
        // Reports every item as consumed, including ones with no case here.
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollY = Math.abs(verticalOffset);
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        float percentage;
        if (totalScrollRange > 0) {
            percentage = Math.abs(scrollY) / totalScrollRange;
        } else {
            percentage = 0.0f;
        }
        topContainer.setAlpha(1.0f - percentage);
        if (percentage == 1) {
            if (MusicSetUtil.getSetPathName(musicSet) != null) collapsingToolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        } else {
            // Clearing the title keeps the collapsing layout from drawing its own title over the
            // fading header while it is not fully collapsed.
            collapsingToolbar.setTitle("");
        }
    }

}
