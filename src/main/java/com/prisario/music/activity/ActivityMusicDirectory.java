/*
 * Browses local songs as a folder tree. getDirectoryMap groups playable songs by parent folder and
 * caches the map, and DirectoryHelper builds each folder's items from it. Navigation never swaps
 * folders directly: it sets a pending folder and calls onParamsChanged, and the loadData and
 * onDataLoaded hooks then load that folder and show it only if it is still pending. This way an
 * older request cannot replace a newer one. Each folder stores its scroll position when left and
 * gets it back when shown again, and once shown its descriptions load asynchronously.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.audioui.RecyclerEmptyModel;
import app.dialog3.DirectoryRestoreDialog;
import app.list.DirectoryAdapter;
import data.MusicDataManager;
import app.common.WidgetUiHelper;
import directory.DirectoryHelper;
import directory.DirectoryItem;
import directory.DirectoryListener;
import directory.FolderInfo;
import directory.MusicItem;
import app.music.MusicPreferences;
import app.player4.AudioController;
import skin.Theme;
import skin.ThemeManager;
import app.theme.TagViewStyler;
import util.FileUtils;
import util.ListUtils;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件夹界面
 */
public class ActivityMusicDirectory extends BaseActivity implements DirectoryListener {
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private DirectoryAdapter directoryAdapter;


    private RecyclerEmptyModel emptyLayout;

    private SlidingUpPanelLayout slidingPanel;
    private FolderInfo pendingDirectory;
    private FolderInfo currentDirectory;
    /**
     * Maps a parent folder path to its songs; null until first built, and replaced whole on a
     * forced rebuild.
     */
    private Map directoryMap;
    /**
     * mapLock guards rebuilding the map; stateLock guards pendingDirectory, which both loadData
     * and the navigation code use.
     */
    private final Object mapLock = new Object();
    private final Object stateLock = new Object();
    private Toolbar toolbar;

    // Groups visible local music by parent folder; rebuilt when forced or not yet built
    private Map getDirectoryMap(boolean force) {
        if (directoryMap == null || force) {
            // Checked again inside the lock so two callers that both saw null build the map only
            // once; a forced call always rebuilds.
            synchronized (mapLock) {
                if (directoryMap == null || force) {
                    List<Music> musicList = MusicDataManager.getInstance().getMusicList(new MusicSet(-16));
                    // Copied into a set for lookups while walking the songs.
                    Set<String> hiddenFolders = new HashSet<>(MusicDataManager.getInstance().getHiddenFolders());
                    Map<String, List<Music>> originFolders = new HashMap<>();
                    for (Music music : musicList) {
                        String folderPath = FileUtils.getParentPath(music.getPath());
                        // Each song's hidden flag is reset from its folder on every rebuild, so
                        // unhiding a folder shows its songs again after the next forced load.
                        music.setHidden(hiddenFolders.contains(folderPath));
                        // A song is grouped if it is not hidden and has state 1, or whenever
                        // isOnExternalStorage is true for its path. So a song in a hidden folder
                        // is skipped unless that storage check passes.
                        if ((!music.isHidden() && music.getState() == 1) || FileUtils.isOnExternalStorage(music.getPath())) {
                            List<Music> list = originFolders.get(folderPath);
                            if (list == null) {
                                list = new ArrayList<>();
                                originFolders.put(folderPath, list);
                            }
                            list.add(music);
                        }
                    }
                    // The field is replaced only after the new map is fully built.
                    this.directoryMap = originFolders;
                }
            }
        }
        return directoryMap;
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    /**
     * Shows the root folder at once, then asks for a full load. The pending folder must be set
     * before that call so onDataLoaded accepts the result.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view12 -> onBackPressed());
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        directoryAdapter = new DirectoryAdapter(this, getLayoutInflater());
        directoryAdapter.setListener(this);
        recyclerView.setAdapter(directoryAdapter);

        emptyLayout = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));
        currentDirectory = DirectoryHelper.createRootFolder(this);
        // The root's items are shown at once, before any load.
        directoryAdapter.setItems(currentDirectory.getItems());
        setPendingDirectory(currentDirectory);
        // "PARAMS_RELOAD_LOCAL" makes loadData rebuild the folder map from scratch.
        onParamsChanged("PARAMS_RELOAD_LOCAL");
        if (savedInstanceState == null) {
            // Banner fragments are added only on a fresh start; after recreation the fragment
            // manager already holds them.
            WidgetUiHelper.replaceFragments(ActivityMusicDirectory.this, R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void onParamsChanged(Object o) {
        // The two keys that request a folder load hide the empty view first; onDataLoaded shows it
        // again if the result is empty.
        if ("PARAMS_RELOAD_LOCAL".equals(o) || "PARAMS_LOCAL_MULTIPLEX".equals(o)) {
            emptyLayout.showList();
        }
        super.onParamsChanged(o);
    }

    @Override
    protected Object loadData(Object o) {
        // Passing a FolderInfo as the argument asks only for folder descriptions in the
        // background. This refreshes rows of the folder that is still current and returns nothing
        // for onDataLoaded.
        if (o instanceof FolderInfo) {
            DirectoryHelper.loadFolderAsync((FolderInfo) o, getDirectoryMap(false), o1 -> {
                FolderInfo nextFolder = (FolderInfo) o1;
                runOnUiThread(() -> {
                    // Compared by identity, so descriptions are refreshed only if the user is
                    // still in that folder.
                    if (nextFolder == currentDirectory)
                        directoryAdapter.refreshDescriptions();
                });
                return true;
            });
            return null;
        }
        // Any other argument loads the pending folder. Only "PARAMS_RELOAD_LOCAL" forces a new
        // map; "PARAMS_LOCAL_MULTIPLEX" reuses the cached one.
        FolderInfo nextFolder = getPendingDirectory();
        DirectoryHelper.loadFolder(nextFolder, getDirectoryMap("PARAMS_RELOAD_LOCAL".equals(o)));
        // The loaded folder comes back as the second argument of onDataLoaded.
        return nextFolder;
    }

    private void restoreScrollPosition() {
        layoutManager.scrollToPositionWithOffset(currentDirectory.getScrollPosition(), currentDirectory.getScrollOffset());
    }

    @Override
    protected void onDataLoaded(Object o, Object o2) {
        // A FolderInfo argument came from the description request, whose result is null and not
        // used here.
        if (o instanceof FolderInfo) {
            return;
        }
        FolderInfo nextFolder = (FolderInfo) o2;
        // Drops results that are no longer wanted. For example, opening folder A and then B before
        // A finishes leaves B pending, so A's result is ignored.
        if (getPendingDirectory() == nextFolder) {
            // Saved before the switch, so the position is stored on the folder being left.
            saveScrollPosition();
            currentDirectory = nextFolder;
            directoryAdapter.setItems(currentDirectory.getItems());
            restoreScrollPosition();
            toolbar.setTitle(currentDirectory.getName());
            // The root has no parent and so no subtitle.
            if (currentDirectory.getParent() != null) {
                toolbar.setSubtitle(currentDirectory.getSubtitle());
            } else {
                toolbar.setSubtitle(null);
            }
            if (directoryAdapter.getItemCount() > 0) {
                emptyLayout.showList();
            } else {
                emptyLayout.showEmptyView();
            }
            // Passing the folder on sends it to loadData's FolderInfo branch, which fetches its
            // descriptions.
            onParamsChanged(nextFolder);
        }
    }

    /**
     * Records the adapter position of the first visible row and that row's top offset; an empty
     * list stores 0 and 0.
     */
    private void saveScrollPosition() {
        int scrollPosition = 0;
        int scrollOffset = 0;
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            scrollPosition = layoutManager.getPosition(firstChild);
            scrollOffset = firstChild.getTop();
        }
        currentDirectory.setScrollPosition(scrollPosition);
        currentDirectory.setScrollOffset(scrollOffset);

    }

    @Override
    public void onMusicChanged(Music playInfo) {
        super.onMusicChanged(playInfo);
        if (directoryAdapter != null) {
            // Marks the playing song in the rows, then reloads with a freshly built folder map.
            directoryAdapter.setCurrentMusic(playInfo);
        }
        onParamsChanged("PARAMS_RELOAD_LOCAL");
    }

    @Override
    public void onPlayListChanged() {
        super.onPlayListChanged();
        // A playlist change also rebuilds the folder map.
        onParamsChanged("PARAMS_RELOAD_LOCAL");
    }

    @Override
    protected int getThemeStyle(Theme t) {
        return WidgetUiHelper.getControlBackgroundColor(this, t);
    }

    @Override
    public void onItemClick(DirectoryItem item, View view) {
        if (!item.isFolder()) {
            Music music = ((MusicItem) item).getMusic();
            // A song that is hidden or not in state 1 is not played from here; a restore dialog is
            // offered instead.
            if (music.isHidden() || music.getState() != 1) {
                DirectoryRestoreDialog.newInstance(music).show(getSupportFragmentManager(), null);
                return;
            }
            // The list handed to the player or the menu is the song's siblings with the unplayable
            // ones removed.
            List<Music> targetList = item.getParent().getSiblingMusics(music);
            ListUtils.removeIf(targetList, o -> {
                Music m = (Music) o;
                return m.isHidden() || m.getState() != 1;
            });
            if (view.getId() == R.id.music_item_menu) {
                WidgetUiHelper.showMusicDialog(this, targetList, music, view);
                return;
            }
            // With click-to-queue enabled, the song goes through appendMusicAt instead of
            // replacing the play list.
            if (MusicPreferences.getInstance().isClickAddQueue()) {
                AudioController.getInstance().appendMusicAt(music, 1);
            } else {
                // The options value depends on the track-click setting, which below also decides
                // whether the play screen opens.
                int options = MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2;
                AudioController.getInstance().setMusicWithList(new MusicSet(-1), targetList, music, options);
            }
            if (MusicPreferences.getInstance().isTrackClickOperation()) {
                AndroidUtil.start(this, MusicPlayActivity.class);
            }
        } else if (item == currentDirectory || item == getPendingDirectory()) {
            // Tapping the folder already shown, or the one already being loaded, does nothing.
            return;
        } else {
            // The pending folder is set before the request so onDataLoaded accepts the result.
            setPendingDirectory((FolderInfo) item);
            onParamsChanged("PARAMS_LOCAL_MULTIPLEX");
        }
    }

    @Override
    public void onBackPressed() {
        // While the sliding panel is expanded, back only collapses it.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        // Back in a subfolder returns to the parent using the tree already loaded, without a
        // background load. The pending folder is set first so onDataLoaded accepts it.
        if (currentDirectory.getParent() != null) {
            setPendingDirectory(currentDirectory.getParent());
            onDataLoaded(null, currentDirectory.getParent());
            return;
        }

        // At the root with the panel collapsed, back leaves the screen.
        super.onBackPressed();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyLayout.applyTheme(theme);
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Synchronized on stateLock together with the setter.
     */
    public FolderInfo getPendingDirectory() {
        synchronized (stateLock) {
            return pendingDirectory;
        }
    }

    public void setPendingDirectory(FolderInfo pendingDirectory) {
        synchronized (stateLock) {
            this.pendingDirectory = pendingDirectory;
        }
    }
}
