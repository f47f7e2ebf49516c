/*
 * Lets the user choose a lyric file for the song passed in the start intent. refreshData loads
 * candidate files off the UI thread and hands them to LyricAdapter on the UI thread if the
 * activity is still alive. Depending on the spinner, the candidates are either the files found for
 * the song or a full scan. The adapter keeps the loaded list and a filtered copy whose titles
 * contain the lowercase search text, and it keeps the empty view and the index bar in step with
 * that copy. Tapping a row closes the screen and saves that file's path for the song; a long press
 * opens an operations dialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.audioui.RecyclerEmptyModel;
import app.dialog3.LyricOperationDialog;
import app.glide.ImageUtils;
import app.image.CoverResolver;
import cache.AlertDialogWrapper;
import data.BackgroundTask;
import lyricfile.LyricSaver;
import lyricfile.LyricFiles;
import app.player4.DurationFormatter;
import skin.Theme;
import skin.ThemeManager;
import app.theme.TagViewStyler;
import util.ContextUtil;
import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ObjectUtils;
import util.StatusBarUtil;
import util.ViewUtils;
import widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private EditText searchEditText;
    private ImageView searchCloseButton;
    private MusicRecyclerView recyclerView;
    /**
     * Song whose lyric is being chosen; read from the "KEY_MUSIC" extra in parseIntent and used
     * for the lookup, the browser menu and saving the chosen path.
     */
    private Music music;
    private LyricAdapter adapter;
    private RecyclerEmptyModel emptyLayout;
    private CustomSpinner spinner;
    /**
     * Created in initViews, given the filtered list on every filter pass and released in
     * onDestroy.
     */
    private RecyclerIndexController indexHelper;

    /**
     * Called both after a load finishes and on destroy, so dialogs held by AlertDialogWrapper are
     * dismissed before the list is replaced or the activity goes away.
     */
    private void releaseResources() {
        AlertDialogWrapper.dismissAll();
    }

    /**
     * The extra key must match the one parseIntent reads back with getParcelableExtra.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        ContextUtil.startActivity(context, intent);
    }

    private void showWaitingDialog() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        // The listener ignores which item was clicked, so any menu entry opens the lyric browser
        // for the same song.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            ActivityLrcBrowser.start(ActivityLyricList.this, music);
            return true;
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // The empty view shares the recycler's place; filter switches between the two.
        emptyLayout = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.no_lrc_1));
        searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchCloseButton = view.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);
        spinner = view.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, indexBar);
        // Runs last because refreshData reads the spinner selection and passes its result to the
        // adapter, so both must already exist.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // Returns true whenever no Music extra was found; only when a song is present does the
        // base class decide.
        return music == null || super.parseIntent(bundle);
    }

    @Override
    public void refreshData() {
        // Read on the UI thread before the task starts. Selection 0 searches lyrics for this song;
        // any other entry scans for all lyric files.
        int selection = spinner.getSelection();
        showWaitingDialog();
        final Context appContext = getApplicationContext();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                List<LyricFile> list = selection == 0 ? LyricFiles.findLyrics(music) : LyricFiles.scanLyrics(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load can finish after the screen has been destroyed; in that case
                        // the views are left alone.
                        if (!isDestroyed()) {
                            releaseResources();
                            adapter.setLyrics(list);
                        }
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
    public void afterTextChanged(Editable searchText) {
        // Lowercased so it matches the lowercased titles in filter. Empty or null text becomes "",
        // which every non-null title contains, so the full list shows again. For example, typing
        // "Love" filters with "love" and keeps a title such as "Lovely Day".
        String searchString = ObjectUtils.isEmpty(searchText) ? "" : searchText.toString().toLowerCase();
        searchCloseButton.setVisibility(TextUtils.isEmpty(searchString) ? View.GONE : View.VISIBLE);
        adapter.filter(searchString);
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        // Returns true for the two tags handled here so the base class does not style those views
        // too; any other tag goes to super.
        if ("editTextBackground".equals(object)) {
            // The field tint is the reverse of the theme: a faint dark fill on light themes and a
            // faint light fill on dark ones, with 8dp corners.
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(view.getContext(), 8.0f), theme.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("editText".equals(object)) {
            EditTextLimiter.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, object, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_close_btn) {
            // Clearing the field fires afterTextChanged, which hides this button and restores the
            // unfiltered list.
            searchEditText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The index helper and open dialogs are released before the base teardown.
        indexHelper.release();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Fired by the spinner; whichever entry is chosen, the list reloads and refreshData picks
        // up the new selection.
        refreshData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Hides the soft keyboard whenever the window loses focus.
            KeyboardUtils.hideKeyboard(searchEditText, this);
        }
    }

    /**
     * Holds the full loaded list and the filtered list that the RecyclerView shows; adapter
     * positions always refer to the filtered list.
     */
    private class LyricAdapter extends RecyclerView.Adapter {
        /**
         * Last list delivered by refreshData; null until the first load completes, which filter
         * treats as empty.
         */
        private List<LyricFile> lyrics;
        private final List<LyricFile> filteredLyrics;
        /**
         * Kept so setLyrics can reapply the current search to freshly loaded data.
         */
        private String keyword = "";
        private LayoutInflater inflater;
        /**
         * Captured once at construction, so the highlight color is that of the theme current at
         * that time.
         */
        private Theme skin;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            skin = ThemeManager.getInstance().getCurrentTheme();
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, viewGroup, false);
            return new LyricViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindLyric((LyricViewHolder) viewHolder, i);
        }

        public void bindLyric(final LyricViewHolder holder, int position) {
            // Row views are recycled, so the current theme is reapplied on each bind.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            LyricFile lyricFile = filteredLyrics.get(position);
            ImageUtils.setImageResourceSafe(holder.albumView, CoverResolver.getDefaultIcon(false));
            // The matched keyword is highlighted inside the title in the theme color.
            holder.titleView.setText(DurationFormatter.highlight(lyricFile.getTitle(), keyword, skin.getThemeColor()));
            holder.artistView.setText(lyricFile.getArtist());
            // Stored so the holder's click and long-click handlers know which file this row shows.
            holder.lyricFile = lyricFile;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so the same id can name a different file after a new filter.
            return position;
        }

        public void setLyrics(List<LyricFile> lyrics) {
            this.lyrics = lyrics;
            // Reapplying the stored keyword keeps an active search in effect after a reload.
            filter(keyword);
        }

        public void filter(String keyword) {
            this.keyword = keyword;
            // Rebuilt from the full list each time, so both narrowing and widening the search
            // work. Example: with "Blue Sky", a null title and "Sky High", keyword "blue" keeps
            // one row and "" keeps two, since a null title is never shown.
            filteredLyrics.clear();
            if (lyrics != null) {
                for (LyricFile item : lyrics) {
                    if (item.getTitle() != null && item.getTitle().toLowerCase().contains(keyword)) {
                        filteredLyrics.add(item);
                    }
                }
            }
            notifyDataSetChanged();
            // The empty view appears when nothing matches, including before the first load.
            if (getItemCount() == 0) {
                emptyLayout.showEmptyView();
            } else {
                emptyLayout.showList();
            }
            // The index bar follows the filtered list, not the full one.
            indexHelper.setData(filteredLyrics);
        }

        @Override
        public int getItemCount() {
            // filteredLyrics is final and set in the constructor, so this returns its size.
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }
    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        LyricFile lyricFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Closes the screen first, then stores the chosen file's path as the song's lyric
            // path.
            AndroidUtil.end(ActivityLyricList.this);
            LyricSaver.updateLyricPath(music, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so the row's click handler does not also
            // fire.
            LyricOperationDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }

    /**
     * If the song's lyric path was oldPath, it is moved to newPath; a song with no lyric path is
     * left unchanged. The list reloads in either case.
     */
    public void onLyricChanged(String oldPath, String newPath) {
        if (music.getLyricPath() != null && music.getLyricPath().equals(oldPath)) {
            music.setLyricPath(newPath);
        }
        refreshData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The divider styler is added to the recycler after the base theme is applied.
        ThemeManager.getInstance().addStyler(recyclerView, TagViewStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }
}
