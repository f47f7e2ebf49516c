/*
 * Lets the user choose one or more playlists to add a list of songs to, or create a new playlist
 * from a header row. The start methods put the songs into DialogDataStore under key_select_music
 * and launch the screen. initViews reads them back along with any saved selection, and refreshData
 * then loads the playlists, marking those that already hold every song as disabled. SetAdapter
 * owns the chosen sets, and its view holders toggle them and show or hide the confirm button.
 * Confirming adds the songs on a background task, sets RESULT_OK and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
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
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.dialog3.NewPlaylistDialog;
import app.image.CoverLoader;
import app.image.CoverResolver;
import data.BackgroundTask;
import data.MusicDataManager;
import app.music.MusicSetUtil;
import app.music.ToolbarHelper;
import app.player4.AudioController;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;
import util.ClickGuard;
import util.DialogDataStore;
import util.DrawableUtils;
import util.ListUtils;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityPlaylistSelect extends BaseActivity {
    /**
     * Songs to be added, filled in initViews from the store. The list is only cleared and
     * refilled, so the same object is used throughout.
     */
    private final List<Music> musics = new ArrayList<>();
    private View addToListButton;
    /**
     * Passed to getPlaylists when loading. It is true unless the starting intent set the
     * IncludeFavorite extra to false.
     */
    private boolean includeFavorite = true;
    private SetAdapter adapter;

    /**
     * The songs travel through DialogDataStore rather than the intent, and is_play is stored as
     * the IncludeFavorite extra.
     */
    public static void start(Activity context, List<Music> musics, boolean is_play) {
        DialogDataStore.put("key_select_music", musics);
        Intent intent = new Intent(context, ActivityPlaylistSelect.class);
        intent.putExtra("IncludeFavorite", is_play);
        context.startActivity(intent);
    }

    /**
     * Only shows a toast when there are no songs or no chosen playlists. Otherwise the chosen sets
     * are copied on the UI thread and the add runs in the background.
     */
    private void addSelectedToPlaylist() {
        if (this.musics == null || this.musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        final List<MusicSet> selected = new ArrayList(this.adapter.getSelectedSets());
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
        } else {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean success = MusicDataManager.getInstance().addMusicsToSets(ActivityPlaylistSelect.this.musics, selected);
                    // When the set with id 1 is among the targets, the songs are also flagged as
                    // favorite and passed to AudioController.updateMusicList.
                    if (selected.contains(new MusicSet(1))) {
                        for (Music music : ActivityPlaylistSelect.this.musics) {
                            music.setFavorite(true);
                        }
                        AudioController.getInstance().updateMusicList(ActivityPlaylistSelect.this.musics);
                    }
                    ActivityPlaylistSelect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // RESULT_OK makes the caller clear its selection and reload.
                            ActivityPlaylistSelect.this.setResult(Activity.RESULT_OK, new Intent());
                            ActivityPlaylistSelect.this.finish();
                            AudioController.getInstance().notifyPlayListChanged();
                            // A false result from addMusicsToSets shows the list_contains_music
                            // message instead of the success message.
                            ToastUtil.show(ActivityPlaylistSelect.this, success ? R.string.succeed : R.string.list_contains_music);
                        }
                    });
                }
            });
        }
    }

    /**
     * Single-song shortcut that starts the picker with IncludeFavorite true.
     */
    public static void startForMusic(Activity context, Music music) {
        List<Music> musics = new ArrayList(1);
        musics.add(music);
        start(context, musics, true);
    }

    /**
     * Reads the set's songs off the UI thread, then starts the picker from the main handler. The
     * set with id 1 is started with IncludeFavorite false, and every other set with true.
     */
    public static void startForSet(final Activity context, final MusicSet set) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> setMusics = MusicDataManager.getInstance().getMusicList(set);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistSelect.start(context, setMusics, set.getId() != 1);
                    }
                });
            }
        });
    }

    /**
     * Used by ActivityPlaylistEdit with request code 1. No IncludeFavorite extra is put here, so
     * initViews keeps the default of true.
     */
    public static void startForResult(Activity context, List<Music> musics, int requestCode) {
        DialogDataStore.put("key_select_music", musics);
        context.startActivityForResult(new Intent(context, ActivityPlaylistSelect.class), requestCode);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        if (getIntent() != null) {
            this.includeFavorite = getIntent().getBooleanExtra("IncludeFavorite", true);
        }
        List<Music> list = (List) DialogDataStore.get("key_select_music", true);
        if (list != null) {
            this.musics.clear();
            this.musics.addAll(list);
        }
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolBar = contentView.findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.vector_menu_back);
        toolBar.setTitle(R.string.add_to_list);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        ToolbarHelper.setupToolbar(toolBar);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.adapter = new SetAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);
        this.addToListButton = contentView.findViewById(R.id.add_to_list);
        this.addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistSelect.this.addSelectedToPlaylist();
            }
        });
        // Restores a selection saved by onSaveInstanceState; setSelectedSets also shows the
        // confirm button when the selection is not empty.
        Set<MusicSet> set = (Set) DialogDataStore.get("key_select_set", true);
        if (set != null) {
            this.adapter.setSelectedSets(set);
        }
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    protected Object loadData(Object param) {
        List<Music> musics = (List) param;
        List<MusicSet> musicSets = MusicDataManager.getInstance().getPlaylists(this.includeFavorite);
        for (MusicSet musicSet : musicSets) {
            // Sets that already hold every selected song cannot be chosen
            if (MusicDataManager.getInstance().getMusicList(musicSet).containsAll(musics)) {
                musicSet.setStatus("disabled");
            }
        }
        return musicSets;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (this.adapter != null) {
            this.adapter.setSets((List) result);
        }
    }

    @Override
    public void refreshData() {
        onParamsChanged(new ArrayList(this.musics));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DialogDataStore.put("key_select_music", this.musics);
        DialogDataStore.put("key_select_set", this.adapter.getSelectedSets());
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(getContentView(), theme, new ItemClickHandler() {
            @Override
            public boolean applyTheme(Theme theme2, Object key, View view) {
                if ("buttonConfirm".equals(key)) {
                    ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme2.getThemeColor(), 872415231, 1000.0f));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds a set to the chosen ones and redraws the list. The call is ignored while the adapter
     * does not exist yet.
     */
    public void selectSet(MusicSet set) {
        if (this.adapter != null) {
            this.adapter.addToSelection(set);
        }
    }

    /**
     * Row at position 0. Tapping it opens NewPlaylistDialog, and ClickGuard.isAllowed decides
     * whether a tap goes through.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
            ImageView imageView = itemView.findViewById(R.id.music_item_album);
            imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (ClickGuard.isAllowed()) {
                NewPlaylistDialog.newInstance(0).show(((BaseActivity) v.getContext()).getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Row for one playlist. The checkbox is not clickable on its own, so a click anywhere on the
     * row toggles it.
     */
    private class SetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet musicSet;
        ImageView checkBox;
        ImageView image;
        TextView titleView;
        TextView extraView;

        SetViewHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.music_item_checkbox);
            this.checkBox.setClickable(false);
            this.image = itemView.findViewById(R.id.music_item_image);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.extraView = itemView.findViewById(R.id.music_item_extra);
            this.itemView.setOnClickListener(this);
        }

        /**
         * The set with id 1 shows its default cover directly, while other sets load a cover with
         * the id-based default as fallback. The check state comes from the adapter's chosen sets,
         * and rows whose status is disabled are shown disabled.
         */
        void bind(MusicSet set) {
            this.musicSet = set;
            if (this.musicSet.getId() == 1) {
                this.image.setImageResource(CoverResolver.getDefaultCover(1));
            } else {
                CoverLoader.loadSetCover(this.image, set, CoverResolver.getDefaultCover(this.musicSet.getId()));
            }
            this.titleView.setText(this.musicSet.getName());
            this.extraView.setText(MusicSetUtil.getTrackText(this.musicSet.getMusicCount()));
            this.checkBox.setSelected(ActivityPlaylistSelect.this.adapter.selectedSets.contains(this.musicSet));
            ViewUtils.setEnabled(this.itemView, !"disabled".equals(set.getStatus()));
        }

        @Override
        public void onClick(View v) {
            // Toggles the checkbox first and then mirrors its new state in the adapter's set of
            // chosen playlists.
            this.checkBox.setSelected(!this.checkBox.isSelected());
            if (this.checkBox.isSelected()) {
                ActivityPlaylistSelect.this.adapter.selectedSets.add(this.musicSet);
            } else {
                ActivityPlaylistSelect.this.adapter.selectedSets.remove(this.musicSet);
            }
            // The button shows once a playlist is chosen.
            ViewUtils.setHidden(ActivityPlaylistSelect.this.addToListButton, ActivityPlaylistSelect.this.adapter.selectedSets.size() == 0);
        }
    }

    /**
     * Row 0 is the new-playlist header and the rows after it show the loaded sets, so the set at
     * index i sits at position i + 1.
     */
    private class SetAdapter extends RecyclerView.Adapter {
        /**
         * Holds the playlists shown in rows; setSets replaces it whole.
         */
        private List<MusicSet> addSelection;
        /**
         * Chosen playlists. Because this is a HashSet, adding the same set object twice keeps one
         * entry.
         */
        private final Set<MusicSet> selectedSets = new HashSet();
        private LayoutInflater inflater;

        SetAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Adds one set, then updates the confirm button's visibility and redraws every row.
         */
        public void addToSelection(MusicSet musicSet) {
            this.selectedSets.add(musicSet);
            ViewUtils.setHidden(ActivityPlaylistSelect.this.addToListButton, this.selectedSets.size() == 0);
            notifyDataSetChanged();
        }

        public Set<MusicSet> getSelectedSets() {
            return this.selectedSets;
        }

        public void setSets(List<MusicSet> sets) {
            this.addSelection = sets;
            notifyDataSetChanged();
        }

        /**
         * Replaces the current selection with the elements of the given set, then updates the
         * button and the rows.
         */
        public void setSelectedSets(Set<MusicSet> sets) {
            this.selectedSets.clear();
            this.selectedSets.addAll(sets);
            ViewUtils.setHidden(ActivityPlaylistSelect.this.addToListButton, this.selectedSets.size() == 0);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so 5 playlists give 6 rows.
            return ListUtils.size(this.addSelection) + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            // Header rows have nothing to bind. Set rows read index position - 1, so position 3
            // shows the set at index 2.
            if (holder.getItemViewType() != 1) {
                ((SetViewHolder) holder).bind(this.addSelection.get(position - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 gets the header layout; every other type gets a playlist row.
            return viewType == 1 ? new HeaderViewHolder(this.inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false)) : new SetViewHolder(this.inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
        }

        // Position 0 is the header that creates a new playlist
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }
    }
}
