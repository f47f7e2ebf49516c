/*
 * Lets the user browse the file system and pick a .lrc file to attach to the song passed in the
 * launch intent. FileBrowser loads folders through LrcEntryFactory, which keeps only visible
 * folders and .lrc files, and reports each load to updateFolder. updateFolder refreshes the
 * toolbar, hands the items to LrcFolderAdapter and switches between the list and the empty view.
 * Tapping a folder saves the scroll position and loads that folder, and back asks FileBrowser to
 * step back before closing the screen. Tapping a file stores its path as the song's lyric path and
 * finishes every ActivityLrcBrowser or ActivityLyricList registered as a player listener; a long
 * press on a file opens a lyric operations dialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import filebrowser.FileBrowser;
import filebrowser.FileBrowserListener;
import filebrowser.FileEntry;
import filebrowser.FileFolder;
import filebrowser.FileItem;
import filebrowser.FileItemFactory;

import util.StatusBarUtil;

import java.io.File;
import java.util.List;

import skin.Theme;
import skin.ThemeManager;

import app.theme.TagViewStyler;

import app.audioui.RecyclerEmptyModel;

import app.dialog3.LyricOperationDialog;
import app.dialog2.PlayerCallback;
import app.glide.ImageUtils;
import app.image.CoverResolver;

import lyricfile.LyricSaver;

import app.player4.AudioController;

public class ActivityLrcBrowser extends BaseActivity implements FileBrowserListener {
    /**
     * Owns folder navigation and saved scroll positions; created in initViews and released in
     * onDestroy, so it is null until initViews has run.
     */
    private FileBrowser fileBrowser;
    private LinearLayoutManager layoutManager;
    private RecyclerEmptyModel emptyViewHelper;
    private LrcFolderAdapter adapter;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    /**
     * Song whose lyric path is replaced when a file is tapped; read from the KEY_MUSIC extra in
     * parseIntent.
     */
    private Music music;

    /**
     * The KEY_MUSIC key must match the one parseIntent reads, which fetches it with
     * getParcelableExtra.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    /**
     * Called by FileBrowser after each folder load. The root gets a fixed title and no subtitle,
     * and any other folder shows its name and full path. back is false for folder taps, and only
     * when it is true is the offset that onClick saved restored, after the new items are already
     * in the adapter.
     */
    @Override
    public void updateFolder(FileFolder folder, boolean back) {
        if (folder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folder.getName());
            toolbar.setSubtitle(folder.getPath());
        }
        adapter.setItems(folder.getItems());
        // A folder with no visible subfolder and no .lrc file shows the empty text.
        if (adapter.getItemCount() > 0) {
            emptyViewHelper.showList();
        } else {
            emptyViewHelper.showEmptyView();
        }
        if (back) {
            fileBrowser.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LrcFolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.no_lrc_1));
        // Both listeners are this activity, and loadRoot leads to the first updateFolder call, so
        // the adapter, layout manager and empty helper must exist before it runs.
        fileBrowser = new FileBrowser(new LrcEntryFactory());
        fileBrowser.setListener(this);
        fileBrowser.setFolderListener(this);
        fileBrowser.loadRoot();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        Intent intent = getIntent();
        if (getIntent() != null) {
            music = intent.getParcelableExtra("KEY_MUSIC");
        }
        if (music == null) {
            return true;
        }
        return super.parseIntent(bundle);
    }

    @Override
    public void onBackPressed() {
        if (fileBrowser.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // fileBrowser is null if the activity is destroyed before initViews ran.
        if (fileBrowser != null) {
            fileBrowser.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // recyclerView may still be null here if the skin is applied before initViews.
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    // Lists visible folders and .lrc files only
    private static final class LrcEntryFactory extends FileItemFactory {

        /**
         * Returning null drops the file from the listing. Hidden entries are dropped first, even
         * hidden folders. The extension test lowercases the name, so "SONG.LRC" is kept while
         * "song.txt" is not.
         */
        @Override
        public FileItem createItem(FileFolder fileFolder, File file) {
            if (file.isHidden()) {
                return null;
            } else if (file.isDirectory()) {
                FileItem fileDir = new FileFolder(fileFolder);
                fileDir.setName(file.getName());
                fileDir.setPath(file.getAbsolutePath());
                return fileDir;
            } else if (file.getName().toLowerCase().endsWith(".lrc")) {
                FileItem fileEntry = new FileEntry(fileFolder);
                fileEntry.setName(file.getName());
                fileEntry.setPath(file.getAbsolutePath());
                return fileEntry;
            }
            return null;
        }
    }

    /**
     * Keeps the current folder's list by reference; setItems swaps it and redraws every row.
     */
    private class LrcFolderAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        LrcFolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LrcItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LrcItemHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // items stays null until the first updateFolder, which counts as an empty list.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind, so each row, new or recycled, follows the
            // current theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((LrcItemHolder) holder).bind((FileItem) items.get(position));
        }
    }

    /**
     * One row for a folder or file; item is replaced on each bind, and both click handlers act on
     * whatever item the row shows at that moment.
     */
    private class LrcItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        FileItem item;
        ImageView iconView;
        TextView titleView;

        LrcItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.lrc_browser_item_image);
            titleView = itemView.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        public void bind(FileItem item) {
            this.item = item;
            // Only folders may supply their own icon, and 0 means none. Files always start at 0,
            // so files and icon-less folders both fall back to the default icon for their kind.
            int icon = 0;
            if (item.isDirectory()) {
                icon = ((FileFolder) item).getIconRes();
            }
            if (icon == 0) {
                icon = CoverResolver.getDefaultIcon(item.isDirectory());
            }
            ImageUtils.setImageResourceSafe(iconView, icon);
            titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            // The scroll offset is saved before the folder loads, so a later back can return to
            // the same spot.
            if (item.isDirectory()) {
                fileBrowser.saveScrollPosition(layoutManager);
                fileBrowser.loadFolder((FileFolder) item, false);
            } else {
                // The chosen file's absolute path becomes the song's lyric path.
                LyricSaver.updateLyricPath(music, item.getPath());
                // Close the browser and lyric list screens once a file is chosen
                List<PlayerCallback> callbacks = AudioController.getInstance().getListeners();
                // Every registered ActivityLrcBrowser or ActivityLyricList is finished, not only
                // this instance; other listener types are left alone.
                for (PlayerCallback callback : callbacks) {
                    if (callback instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) callback).finish();
                    } else if (callback instanceof ActivityLyricList) {
                        ((ActivityLyricList) callback).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only files open the dialog; for folders it returns false, leaving the long press
            // unhandled.
            if (!item.isDirectory()) {
                // The dialog takes a LyricFile, so one is built from the row's name and path.
                LyricFile lyricFile = new LyricFile();
                lyricFile.setName(item.getName());
                lyricFile.setPath(item.getPath());
                LyricOperationDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    /**
     * Reloads the current folder with the same false flag that folder taps use.
     */
    public void refresh() {
        fileBrowser.loadFolder(fileBrowser.getCurrentFolder(), false);
    }

}
