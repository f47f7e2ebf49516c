/*
 * Lets the user browse the device's folders, tick folders to scan, and hand the ticked paths back
 * to the caller. A FileBrowser built with FolderFactory loads each level and calls updateFolder,
 * which retitles the toolbar and feeds the adapter. Rows read two pieces of shared state:
 * selectedPaths, seeded from the launching intent and changed by each row's SelectBox, and
 * musicSets, refreshed off the UI thread for per-folder song counts. Tapping a row descends into
 * it, back climbs a level, and the start button returns the ticked paths under "selectPaths" with
 * RESULT_OK.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import filebrowser.FileBrowser;
import filebrowser.FileBrowserListener;
import filebrowser.FileFolder;
import filebrowser.FileItem;
import filebrowser.FileItemFactory;

import util.DensityUtil;
import util.DrawableUtils;
import util.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.glide.ImageUtils;
import app.image.CoverResolver;

import skin.Theme;
import skin.ThemeManager;

import app.theme.TagViewStyler;

import app.music.MusicSetUtil;

import data.BackgroundTask;
import data.MusicDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered with folderScanner in initViews, so updateFolder runs whenever the browser finishes
 * loading a level.
 */
public class ScanSettingActivity extends BaseActivity implements FileBrowserListener
{
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private FolderAdapter adapter;
    private FileBrowser folderScanner;
    /**
     * Replaced as a whole on the UI thread by onPlayListChanged and read by countSongs; every
     * non-null path in it ends with "/".
     */
    private final List musicSets = new ArrayList<>();
    /**
     * A LinkedHashSet drops duplicate paths and keeps insertion order, so the result lists the
     * intent's paths first and then folders in the order they were first ticked.
     */
    private final Set selectedPaths = new LinkedHashSet<>();

    /**
     * The list goes in under "selectPaths", the same key read back in parseIntent and
     * written in the result, so the three must stay in step.
     */
    public static void start(Activity activity, ArrayList list, int requestCode)
    {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", list);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void updateFolder(FileFolder folder, boolean isRoot)
    {
        // The title follows folder.isRoot(), while the isRoot argument only decides whether the
        // saved scroll position is restored below.
        if (folder.isRoot())
        {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        }
        else
        {
            toolbar.setTitle(folder.getName());
            toolbar.setSubtitle(folder.getPath());
        }
        adapter.setData(folder.getItems());
        // Restores the position that onClick saved with saveScrollPosition before descending;
        // onClick itself loads with false, so a newly opened level is not scrolled.
        if (isRoot) folderScanner.restoreScrollPosition(layoutManager);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState)
    {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // Only this button sets a result; leaving through back or the toolbar arrow finishes
        // without one.
        findViewById(R.id.scan_setting_path_start).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("selectPaths", new ArrayList(selectedPaths));
            setResult(Activity.RESULT_OK, data);
            finish();
        });

        folderScanner = new FileBrowser(new FolderFactory());
        // Shows the no-subfolders toast and returns true only when the opened folder has zero
        // subfolders; otherwise it returns false and leaves handling to the browser.
        folderScanner.setOnEmptyFolderListener((subfolders, folder) -> {
            if (folder.getSubfolderCount() == 0) {
                ToastUtil.show(this, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        // The activity is registered both as listener and as folder listener before loadRoot(), so
        // the first updateFolder call already finds the adapter set up.
        folderScanner.setListener(this);
        folderScanner.setFolderListener(this);
        folderScanner.loadRoot();

        // Loads the song counts once at start, since the base class only calls this hook when the
        // play list changes.
        onPlayListChanged();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is absent when the caller passed no list; the set then starts empty.
            ArrayList<String> selectPaths = intent.getStringArrayListExtra("selectPaths");
            if (selectPaths != null) selectedPaths.addAll(selectPaths);
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void onPlayListChanged() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run()
            {
                // Runs on a background thread; the UI-thread list is not touched here, only the
                // fetched copy.
                final ArrayList sets = MusicDataManager.getInstance().getMusicSetsByType(-6);
                for (MusicSet set : (ArrayList<MusicSet>) sets) {
                    // Paths get a trailing "/" so countSongs can match whole path segments, e.g.
                    // "/music/rock" becomes "/music/rock/".
                    if (set.getPath() != null && !set.getPath().endsWith("/")) {
                        set.setPath(set.getPath() + "/");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The shared list is swapped on the UI thread, so the adapter and
                        // countSongs only ever read it there.
                        if (sets != null) {
                            musicSets.clear();
                            musicSets.addAll(sets);
                            // A full refresh makes each visible row rebind and recompute its song
                            // count.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view)
    {
        if ("scanButton".equals(tag))
        {
            // Only the view tagged "scanButton" gets the stroked background in the pressed colour
            // and the theme's text colour; returning true marks it as styled, and other tags fall
            // through to super.
            ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(1000, DensityUtil.dp2px(view.getContext(), 1.5f),
                    theme.getPressedColor(), theme.getBackgroundColor()));
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onBackPressed()
    {
        // goBack returning true means the browser moved up a level; only when it returns false
        // does the activity close.
        if (folderScanner.goBack()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // folderScanner is assigned only in initViews, hence the null guard.
        if (folderScanner != null) folderScanner.destroy();
        super.onDestroy();
    }

    private static final class FolderFactory extends FileItemFactory {
        @Override
        public FileItem createItem(FileFolder parent, File file) {
            // Only directories that are not hidden become rows; plain files and hidden directories
            // yield null.
            if (file.isDirectory() && !file.isHidden()) {
                FileItem item = new FileFolder(parent);
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            }
            return null;
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter
    {
        /**
         * Stays null until the first updateFolder call hands over the current level's items.
         */
        private List data;
        private LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater)
        {
            this.inflater = inflater;
        }

        public void setData(List data)
        {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return ListUtils.size(data);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Theme is applied on every bind because row views are recycled between items.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            viewHolder.bind((FileItem) data.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener
    {

        private FileItem folderItem;
        private TextView titleView, extraView;
        private SelectBox checkBox;
        private ImageView thumbnail;

        FolderViewHolder(View itemView)
        {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            thumbnail = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up getMusicCount for every set under the folder, nested ones included: for "/music"
         * the prefix is "/music/", so sets "/music/" with 5 and "/music/rock/" with 3 give 8,
         * while "/musicx/" is skipped.
         */
        private int countSongs(String path) {
            // The folder's path gets the same trailing "/" as the set paths, so "/a" does not
            // also count "/ab/".
            String prefix = path.endsWith("/") ? path : path + "/";
            int count = 0;
            for (MusicSet set : (List<MusicSet>) musicSets) {
                if (set.getPath() != null && set.getPath().startsWith(prefix)) {
                    count += set.getMusicCount();
                }
            }
            return count;
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean isAll, boolean isSelected) {
            // Only whole-box changes count; a folder path is added on select and removed on
            // deselect, and re-adding an existing path leaves the set unchanged.
            if (!isAll) return;
            if (isSelected) {
                selectedPaths.add(folderItem.getPath());
            } else {
                selectedPaths.remove(folderItem.getPath());
            }
        }

        public void bind(FileItem item)
        {
            folderItem = item;
            // The thumbnail is only set for directory items, using the folder's own icon when it
            // has one and the default icon otherwise.
            if (item.isDirectory())
            {
                FileFolder folder = (FileFolder) item;
                if (folder.getIconRes() != 0)
                    ImageUtils.setImageResourceSafe(thumbnail, folder.getIconRes());
                else ImageUtils.setImageResourceSafe(thumbnail, CoverResolver.getDefaultIcon(true));
            }
            // Tick state is rebuilt from selectedPaths on every bind, matched by exact path, so a
            // ticked parent does not show its subfolders as ticked.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onClick(View v)
        {
            // The scroll position is saved before loading so that coming back to this level can
            // restore it.
            if (folderItem.isDirectory())
            {
                folderScanner.saveScrollPosition(layoutManager);
                folderScanner.loadFolder((FileFolder) folderItem, false);
            }
        }

    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Re-registers the divider styler for the list on each theme change.
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            // toolbar is only assigned in initViews, hence the null guard.
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }
}
