/*
 * Lists the subtitle or lyric files found for the media item passed in the intent, loads them on a
 * background executor and narrows them by a search keyword. The spinner picks the source, and each
 * finished load replaces the adapter's full list and reapplies the current keyword. The result of
 * that filtering drives the empty state and the index bar. Typing in the search field filters the
 * loaded list again without reloading it. Otto events from the file dialog trigger a reload, and a
 * selection event from VideoActivityLyricBrowser closes this screen. initViews reads mediaItem, so
 * it relies on parseIntent having set it first.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.LyricFileDialog;
import app.storage.VideoHelper;
import app.storage.VideoResources;
import app.ui.ListStateView;

import cache.AlertDialogWrapper;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import com.squareup.otto.Subscribe;

import executor.BackgroundExecutor;

import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ObjectUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import widget.LoadingDialog;

import subtitle.SubtitleLoader;

import subtitle.LyricLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the subtitle or lyric files found for one media item. Tapping a row sets that file with
 * SubtitleLoader and finishes with result 1.
 */
public class VideoActivityLyricList extends VideoBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private CustomSpinner spinner;
    private EditText searchEdit;
    private LyricAdapter adapter;
    private RecyclerIndexController indexController;
    private ListStateView emptyViewHelper;
    private MediaItem mediaItem;

    /**
     * Read from the KEY_IS_MAIN extra and false when that extra is absent.
     */
    private boolean isMain;

    /**
     * Starts the screen for a result with request code 13800, sending the item under KEY_MUSIC and
     * the flag under KEY_IS_MAIN; the caller gets result code 1 when a row is tapped.
     */
    public static void start(Activity activity, MediaItem mediaItem, boolean isMain) {
        Intent intent = new Intent(activity, VideoActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        intent.putExtra("KEY_IS_MAIN", isMain);
        activity.startActivityForResult(intent, 13800);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The title, search hint, empty text and spinner entries are all chosen by
        // mediaItem.isMusic(): lyric strings for music and subtitle strings for anything else.
        toolbar.setTitle(mediaItem.isMusic() ? R.string.lyrics_selection : R.string.video_subtitles_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        // The listener never checks which item was tapped, so every menu item opens the browser
        // for the same media item.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                VideoActivityLyricBrowser.start(VideoActivityLyricList.this, mediaItem);

                return true;
            }
        });
        MusicRecyclerView recyclerView = view.findViewById(R.id.video_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new LyricAdapter(getLayoutInflater()));
        // ListStateView switches between the recycler and the empty layout; filter calls showEmpty
        // or showContent after each pass.
        emptyViewHelper = new ListStateView(recyclerView, (LinearLayout) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(mediaItem.isMusic() ? R.string.no_lrc_1 : R.string.video_no_subtitles_found);
        searchEdit = view.findViewById(R.id.search_edit_text);
        searchEdit.setHint(mediaItem.isMusic() ? R.string.search_lyric : R.string.video_search_subtitle);
        searchEdit.addTextChangedListener(this);
        spinner = view.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(mediaItem.isMusic() ? R.array.search_lyric_array : R.array.video_search_subtitle_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        // The controller gets the filtered list on every filter pass and is released in onDestroy.
        indexController = new RecyclerIndexController(recyclerView, recyclerIndexBar);
        // This runs after the spinner is bound, because refreshData reads its selection.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lyric_list;
    }

    /**
     * Returns true without calling the base class when no media item arrived in the intent;
     * otherwise the base class decides.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
            isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
        }
        if (mediaItem == null) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void refreshData() {
        // The selection is read on the UI thread and captured as a final local because the
        // Runnable reads it later on another thread.
        final int selection = spinner.getSelection();
        showWaiting();
        final Context context = getApplicationContext();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoSubtitleFile> lyricList;
                // Position 0 loads through LyricLoader.loadAll, and any other position queries the
                // media store with the application context.
                if (selection == 0) {
                    lyricList = LyricLoader.loadAll(mediaItem);
                } else {
                    lyricList = LyricLoader.loadFromMediaStore(context, mediaItem);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load that finishes after the activity is destroyed is dropped, because
                        // onDestroy has already released the index controller and dismissed the
                        // dialogs.
                        if (isDestroyed()) {
                            return;
                        }
                        dismissWaiting();
                        adapter.setLyrics(lyricList);
                    }
                });
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The keyword is lowercased, and filter lowercases each file name, so matching ignores
        // case: typing "EN" becomes "en" and matches "Film.en.srt". An empty field gives "", which
        // every named file contains.
        String filterKeyword = ObjectUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.filter(filterKeyword);
    }

    /**
     * Each holder remembers the file it was last bound to, so its click and long-click handlers
     * act on that row's file.
     */
    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView titleText, artistText;
        VideoSubtitleFile subtitleFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, VideoActivityLyricList.this);
        }

        @Override
        public void onClick(View v) {


            // finish() only schedules the close, so the SubtitleLoader.saveDownloaded call below
            // still runs and links mediaItem's path to the chosen file's path.
            setResult(1);
            finish();

            if (isMain) {
                SubtitleLoader.saveDownloaded(mediaItem.getPath(), subtitleFile.getFilePath());
            } else {
                SubtitleLoader.saveDownloaded(mediaItem.getPath(), subtitleFile.getFilePath());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Opens the file dialog for this row; onLyricFileChanged listens for the
            // LyricFileDialog.LyricFileInfo event and reloads.
            LyricFileDialog.newInstance(subtitleFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }

    /**
     * Keeps allLyrics, the last loaded list (null before the first load), and filteredLyrics, the
     * rows on screen; every list change goes through filter.
     */
    private class LyricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<VideoSubtitleFile> allLyrics;
        /**
         * The same list instance is cleared and refilled on every pass, and it is also the
         * instance handed to the index controller.
         */
        private final List<VideoSubtitleFile> filteredLyrics;
        private LayoutInflater inflater;
        /**
         * Starts empty, so the first setLyrics shows every file that has a name.
         */
        private String keyword = "";

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();

        }

        public String getKeyword() {
            return keyword;
        }

        public void bindItem(LyricViewHolder holder, int i) {
            VideoSubtitleFile lyric = filteredLyrics.get(i);
            holder.titleText.setText(lyric.getFileName());

            //字幕标题高亮
            holder.titleText.setText(VideoHelper.highlightKeyword(lyric.getFileName(), adapter.getKeyword(), ThemeManager.getInstance().getCurrentTheme().getThemeColor()));

            //字幕路径
            holder.artistText.setText(lyric.getParentPath());
            // Stored so that a tap or long press on this row acts on this exact file.
            holder.subtitleFile = lyric;
            //根据字幕类型设置图标
            holder.albumImage.setImageResource(VideoResources.getLrcOrSubtitleIcon(lyric.getPriority()));


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, viewGroup, false);
            ThemeManager.getInstance().applyTheme(view);
            return new LyricViewHolder(view);
        }

        /**
         * Reapplies the stored keyword so a reload keeps the user's search; a null list yields an
         * empty screen.
         */
        public void setLyrics(List<VideoSubtitleFile> lyrics) {
            allLyrics = lyrics;
            filter(keyword);
        }

        public void filter(String keyword) {
            this.keyword = keyword;
            filteredLyrics.clear();
            //字幕列表不为空，取字幕与搜索关键词的交集
            if (null != allLyrics) {

                for (VideoSubtitleFile lyric : allLyrics) {
                    // Files without a name are skipped, since lowercasing a null name would throw.
                    if (lyric.getFileName() == null) {
                        continue;
                    }
                    // Expects an already lowercased keyword. With keyword "srt", "Movie.SRT"
                    // lowercases to "movie.srt" and is kept, while "Movie.ass" is dropped.
                    if ((lyric.getFileName().toLowerCase().contains(keyword))) {

                        filteredLyrics.add(lyric);

                    }
                }

            }

            // The count is checked after notifying, and zero rows shows the empty layout.
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.showContent();
            }
            //添加字母导航
            indexController.setData(filteredLyrics);

        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((LyricViewHolder) viewHolder, i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    public boolean applyTheme(Theme theme, Object viewType, View view) {
        // Handles two custom view types and returns true for them; every other type goes to the
        // base activity.
        if ("editTextBackground".equals(viewType)) {
            // The search field gets an 8dp rounded background: 0x14000000 on light themes and
            // 0x14FFFFFF otherwise.
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(view.getContext(), 8), theme.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("editText".equals(viewType)) {
            // Colors the search field with the theme's text color and accent color.
            EditTextLimiter.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, viewType, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        // The index controller is released and waiting dialogs dismissed before the base teardown
        // runs.
        indexController.release();
        dismissWaiting();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A new spinner choice reloads from the other source, and setLyrics keeps the current
        // keyword.
        refreshData();
    }

    @Subscribe
    public void onLyricFileChanged(LyricFileDialog.LyricFileInfo fileInfo) {
        // If the item's subtitle path equals the event's name, it is replaced with the event's
        // path; then the list reloads.
        if (mediaItem.getSubtitlePath() != null && mediaItem.getSubtitlePath().equals(fileInfo.getName())) {
            mediaItem.setSubtitlePath(fileInfo.getPath());
        }
        refreshData();
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.SubtitleSelectedEvent event) {
        // A file picked in the browser closes this list as well.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus, for example when a dialog opens, hides the soft keyboard that
        // belongs to the search field.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }

    private void showWaiting() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        AlertDialogWrapper.dismissAll();
    }
}
