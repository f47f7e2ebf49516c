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
import lyric.BaseEntryFactory;
import lyric.LyricBrowserController;
import lyric.LyricBrowserListener;
import lyric.LyricEntry;
import lyric.LyricFile;
import lyric.LyricFolder;
import skin.ThemeManager;
import skin.Theme;
import subtitle.LanguageFilter;
import subtitle.SubtitleSetter;
import app.theme.TagViewStyler;
import app.ui.ListStateView;
import util.FileUtils;
import util.StatusBarUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VideoActivityLyricBrowser extends VideoBaseActivity implements LyricBrowserListener {

    private TextView dirText;
    private RecyclerView recyclerView;
    private ListStateView emptyView;
    private LrcBrowserAdapter adapter;
    private LyricBrowserController browser;
    private LinearLayoutManager layoutManager;
    private MediaItem mediaItem;

    /**
     * Tapping a folder saves the scroll position and opens that folder; tapping a file sets it as
     * the subtitle, posts the event and closes the screen.
     */
    private final MusicSetClickListener itemClickListener = new MusicSetClickListener() {
        public void handleItemClick(LyricEntry entry, View view, int position) {

            if (entry.isFolder()) {
                browser.restorePosition(layoutManager);
                browser.load((LyricFolder) entry, false);
                return;
            }
            SubtitleSetter.setSubtitle(mediaItem, entry.getPath());
            MainThreadBus.getInstance().post(new SubtitleSelectedEvent());
            finish();
        }

        @Override
        public void onItemClick(Object item, View view, int position) {
            handleItemClick((LyricEntry) item, view, position);
        }
    };

    public static void start(Context context, MediaItem track) {
        Intent intent = new Intent(context, VideoActivityLyricBrowser.class);
        intent.putExtra("KEY_MEDIA_ITEM", track);
        context.startActivity(intent);
    }

    @Override
    public void onFolderLoaded(LyricFolder folder, boolean scrollToTop) {
        dirText.setText(folder.getPath());
        adapter.setData(folder.getEntries());
        if (adapter.getItemCount() > 0) {
            emptyView.showContent();
        } else {
            emptyView.showEmpty();
        }
        if (scrollToTop) {
            browser.scrollToTop(layoutManager);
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
        browser = new LyricBrowserController(new LyricEntryFactory());
        browser.attach(this);
        browser.setListener(this);
        browser.load();
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // When no media item is passed, true is returned early; the base class is asked only when
        // an item is present.
        if (getIntent() != null) {
            this.mediaItem = getIntent().getParcelableExtra("KEY_MEDIA_ITEM");
        }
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
        if (browser.goUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (browser != null) {
            browser.release();
        }
        super.onDestroy();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    public static class SubtitleSelectedEvent {
    }

    private static final class LyricEntryFactory extends BaseEntryFactory {
        private final Set<String> extensions;

        private LyricEntryFactory() {
            // Extensions are copied once into a set so each file check is a quick lookup.
            extensions = new HashSet<>(LanguageFilter.getExtensions(false));
        }

        @Override
        public LyricEntry createEntry(LyricFolder parent, File file) {
            // Hidden files and folders are skipped; returning null leaves the entry out.
            if (file.isHidden()) {
                return null;
            }
            if (file.isDirectory()) {
                LyricEntry folder = new LyricFolder(parent);
                folder.setName(file.getName());
                folder.setPath(file.getAbsolutePath());
                return folder;
            }
            String extension = FileUtils.getExtension(file.getName(), true);
            // Only files whose extension is in the subtitle list are shown; everything else is
            // dropped.
            if (extensions.contains(extension)) {
                LyricEntry file2 = new LyricFile(parent);
                file2.setName(file.getName());
                file2.setPath(file.getAbsolutePath());
                return file2;
            }
            return null;
        }
    }


}
