/*
 * Lets the user browse folders and pick a subtitle file for the MediaItem passed in the intent.
 * FileBrowser walks the file system with LyricEntryFactory, which keeps visible folders and files
 * whose extension is in LanguageFilter's set, and reports each opened folder through updateFolder.
 * Tapping a folder saves the scroll position and opens it. Tapping a file links its path to the
 * media item through SubtitleLoader, posts a SubtitleSelectedEvent on MainThreadBus and finishes.
 * Back moves up through folders until FileBrowser reports it cannot go further.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.base.VideoBaseActivity;

import app.duplicate.LrcBrowserAdapter;
import app.event.MainThreadBus;
import listener.MusicSetClickListener;
import filebrowser.FileBrowser;
import filebrowser.FileBrowserListener;
import filebrowser.FileEntry;
import filebrowser.FileFolder;
import filebrowser.FileItem;
import filebrowser.FileItemFactory;
import skin.ThemeManager;
import skin.Theme;
import subtitle.LanguageFilter;
import subtitle.SubtitleLoader;
import app.theme.TagViewStyler;
import app.ui.ListStateView;
import util.FileUtils;
import util.StatusBarUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VideoActivityLyricBrowser extends VideoBaseActivity implements FileBrowserListener {

    private TextView dirText;
    private RecyclerView recyclerView;
    private ListStateView emptyView;
    private LrcBrowserAdapter adapter;
    private FileBrowser browser;
    private LinearLayoutManager layoutManager;
    private MediaItem mediaItem;

    private final MusicSetClickListener itemClickListener = new MusicSetClickListener() {
        public void handleItemClick(FileItem entry, View view, int position) {

            if (entry.isDirectory()) {
                // The scroll position is saved before opening so that updateFolder can restore it
                // when the user comes back to this folder.
                browser.saveScrollPosition(layoutManager);
                browser.loadFolder((FileFolder) entry, false);
                return;
            }
            // Links the chosen file path to the media item's path; the event is posted before
            // finish so subscribers learn of the new subtitle.
            SubtitleLoader.saveDownloaded(mediaItem.getPath(), entry.getPath());
            MainThreadBus.getInstance().post(new SubtitleSelectedEvent());
            finish();
        }

        @Override
        public void onItemClick(Object item, View view, int position) {
            // Adapter clicks arrive untyped, and the cast treats every adapter item as a FileItem.
            handleItemClick((FileItem) item, view, position);
        }
    };

    public static void start(Context context, MediaItem track) {
        Intent intent = new Intent(context, VideoActivityLyricBrowser.class);
        intent.putExtra("KEY_MEDIA_ITEM", track);
        context.startActivity(intent);
    }

    @Override
    public void updateFolder(FileFolder folder, boolean back) {
        dirText.setText(folder.getPath());
        adapter.setData(folder.getItems());
        // The empty state follows the folder's item count, so a folder with no subtitle files or
        // subfolders shows the no-subtitles text.
        if (adapter.getItemCount() > 0) {
            emptyView.showContent();
        } else {
            emptyView.showEmpty();
        }
        // Scroll is restored only when arriving by going back.
        if (back) {
            browser.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstance) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        dirText = findViewById(R.id.lrc_browser_dir);
        recyclerView = findViewById(R.id.video_recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LrcBrowserAdapter(getLayoutInflater());
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        emptyView = new ListStateView(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(R.string.video_no_subtitles_found);
        // The browser is created last because loadRoot reports through updateFolder, which needs
        // dirText, the adapter and the empty view already in place.
        browser = new FileBrowser(new LyricEntryFactory());
        browser.setListener(this);
        browser.loadRoot();
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            this.mediaItem = getIntent().getParcelableExtra("KEY_MEDIA_ITEM");
        }
        // Without a media item this returns true without consulting the base class; with one it
        // defers to super.parseIntent.
        if (this.mediaItem == null) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lrc_browser;
    }

    @Override
    public void onBackPressed() {
        // When goBack returns true the press is consumed, and only otherwise does the activity
        // close.
        if (browser.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (browser != null) {
            browser.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Adds the divider styler to the list after the base theme has been applied.
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    public static class SubtitleSelectedEvent {
    }

    /**
     * Turns each File into a browser entry, returning null for hidden files and for files whose
     * extension is not in the set.
     */
    private static final class LyricEntryFactory extends FileItemFactory {
        private final Set<String> extensions;

        private LyricEntryFactory() {
            // The extension list is copied into a HashSet once per factory so that createItem can
            // look extensions up quickly.
            extensions = new HashSet<>(LanguageFilter.getExtensions(false));
        }

        @Override
        public FileItem createItem(FileFolder parent, File file) {
            if (file.isHidden()) {
                return null;
            }
            // Directories are checked before extensions, so any visible folder is kept whatever
            // its name.
            if (file.isDirectory()) {
                FileItem folder = new FileFolder(parent);
                folder.setName(file.getName());
                folder.setPath(file.getAbsolutePath());
                return folder;
            }
            String extension = FileUtils.getExtension(file.getName(), true);
            if (extensions.contains(extension)) {
                FileItem file2 = new FileEntry(parent);
                file2.setName(file.getName());
                file2.setPath(file.getAbsolutePath());
                return file2;
            }
            return null;
        }
    }


}
