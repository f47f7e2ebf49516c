/*
 * Lists groups of songs with the same content and lets the user select copies and delete them.
 * initViews wires the list and observes two LiveData of DuplicateViewModel: scan state goes to
 * showState, which fills the adapter, and selection goes to showSelection, which updates the
 * subtitle, buttons and check marks. Rows and the select button only change the selection in the
 * view model, and the observers redraw the screen. Delete hands the selection to CommonDialog;
 * refreshList asks the view model to reload after a delete.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.audioui.DuplicateViewModel;
import app.common.WidgetUiHelper;
import app.dialog3.CommonDialog;
import app.image.CoverLoader;
import app.music.ToolbarHelper;
import app.musicaction.MusicSelection;
import app.playlist.MusicGroup;
import helper.TimeFormatter;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Finds songs whose files have the same content (DuplicateViewModel) and lists them by group, so
 * the copies can be selected and deleted.
 */
public class ActivityDuplicatedFinder extends BaseActivity implements View.OnClickListener {

    private DuplicateViewModel viewModel;
    private Toolbar toolbar;
    private TextView progressText;
    private TextView selectButton;
    private TextView deleteButton;
    /**
     * The adapter and SongHolder are inner classes and read viewModel directly.
     */
    private final GroupAdapter adapter = new GroupAdapter();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.duplicate_songs);
        progressText = view.findViewById(R.id.duplicate_progress);
        selectButton = view.findViewById(R.id.duplicate_select);
        deleteButton = view.findViewById(R.id.duplicate_delete);
        selectButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(DuplicateViewModel.class);
        viewModel.getScanState().observe(this, state -> showState((DuplicateViewModel.ScanState) state));
        viewModel.getSelection().observe(this, selection -> showSelection());
        // A recreated screen keeps the scan of its view model.
        if (!viewModel.isScanning()) {
            viewModel.startScan();
        }
    }

    /**
     * Drops the songs that are gone (after a delete) and the groups left without copies.
     */
    public void refreshList() {
        // The adapter is only filled from showState, so any new list from reload reaches the
        // screen through the scan state observer.
        viewModel.reload();
    }

    private void showState(DuplicateViewModel.ScanState state) {
        if (state.scanning) {
            ViewUtils.setVisible(progressText, true);
            progressText.setText(getString(R.string.duplicate_scanning, state.progress, state.total));
            // The list is empty during a scan, and the progress text shows the done and total
            // counts.
            adapter.setGroups(null);
        } else {
            adapter.setGroups(state.groups);
            boolean empty = state.groups == null || state.groups.isEmpty();
            ViewUtils.setVisible(progressText, empty);
            // The "none" text is always set but only visible when there are no groups.
            progressText.setText(R.string.duplicate_none);
        }
        // Select is enabled only once a scan has finished with at least one group.
        ViewUtils.setEnabled(selectButton, !state.scanning && state.groups != null && !state.groups.isEmpty());
        // Selection views are redrawn too, because the select button's state and the row marks
        // depend on the new groups.
        showSelection();
    }

    private void showSelection() {
        Set selection = (Set) viewModel.getSelection().getValue();
        int count = selection == null ? 0 : selection.size();
        // No subtitle with nothing selected; the singular string is used for one song, the plural
        // for more.
        toolbar.setSubtitle(count == 0 ? null : getString(count == 1 ? R.string.select_music : R.string.select_musics, count));
        ViewUtils.setEnabled(deleteButton, count > 0);
        selectButton.setSelected(viewModel.isAllSelected());
        // The whole list is redrawn so each row's check mark follows the selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.duplicate_select) {
            // The change arrives back through the selection observer, not here.
            viewModel.selectDuplicatesOnly();
        } else if (v.getId() == R.id.duplicate_delete) {
            Set selection = (Set) viewModel.getSelection().getValue();
            if (selection == null || selection.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            // The selected songs are copied into a new list for the dialog.
            CommonDialog.newInstanceWithData(1, new MusicSelection().setMusics(new ArrayList(selection)))
                    .show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Rows tagged "selectBox" get a two-color tint list for the check image, built from the
        // light-or-dark widget color and the theme color.
        if ("selectBox".equals(key)) {
            int color = WidgetUiHelper.getThemeColor(theme.isLightTheme());
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    /**
     * The groups as rows: a header with the first song's title, then a selectable row per song.
     */
    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** MusicGroup (a header) or Music (a song) per row. */
        private final List<Object> rows = new ArrayList<>();

        /**
         * Flattens groups into rows: e.g. groups of 2 and 3 songs give 7 rows, header, 2 songs,
         * header, 3 songs.
         */
        void setGroups(List groups) {
            rows.clear();
            if (groups != null) {
                for (Object item : groups) {
                    MusicGroup group = (MusicGroup) item;
                    rows.add(group);
                    for (int i = 0; i < group.size(); i++) {
                        rows.add(group.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header and 1 a song; onCreateViewHolder relies on the same numbers.
            return rows.get(position) instanceof MusicGroup ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                TextView header = new TextView(parent.getContext());
                int padding = DensityUtil.dp2px(parent.getContext(), 16.0f);
                // 16 dp on the sides, 8 dp above and 4 dp below.
                header.setPadding(padding, padding / 2, padding, padding / 4);
                return new RecyclerView.ViewHolder(header) {
                };
            }
            View view = getLayoutInflater().inflate(R.layout.activity_music_select_item, parent, false);
            // The theme is applied once per created view, since bound rows reuse it.
            ThemeManager.getInstance().applyTheme(view, ActivityDuplicatedFinder.this);
            return new SongHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof MusicGroup) {
                Music head = ((MusicGroup) row).getHead();
                ((TextView) holder.itemView).setText(head.getTitle() + " - " + head.getArtist());
            } else {
                ((SongHolder) holder).bind((Music) row);
            }
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final ImageView checkView;
        private final TextView titleView;
        private final TextView pathView;
        private final TextView sizeView;
        private Music music;

        SongHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.music_item_image);
            // The item layout's menu image serves as the check mark; its selected state picks the
            // tint color.
            checkView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            pathView = view.findViewById(R.id.music_item_artist);
            sizeView = view.findViewById(R.id.music_item_duration);
            view.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            CoverLoader.loadMusicCover(coverView, music, R.drawable.vector_icon_music);
            titleView.setText(music.getTitle());
            pathView.setText(music.getPath());
            sizeView.setText(TimeFormatter.formatSize(sizeView.getContext(), music.getSize()));
            // Selection is read again on every bind, so a recycled row never keeps another song's
            // mark.
            checkView.setSelected(viewModel.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Toggles the song in the view model; the row is redrawn when the selection observer
            // calls showSelection.
            viewModel.setSelected(music, !viewModel.isSelected(music));
        }
    }
}
