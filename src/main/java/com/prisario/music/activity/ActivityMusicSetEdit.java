package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.audioui.RecyclerEmptyModel;
import app.list.MusicSetEditGridAdapter;
import app.player4.DurationFormatter;
import data.BackgroundTask;
import data.MusicDataManager;
import util.DialogDataStore;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select screen for the albums, artists, folders or genres of one kind: play, add to a
 * playlist, enqueue or delete the songs of the selected sets.
 */
public class ActivityMusicSetEdit extends BaseMusicEditActivity {

    private static final String KEY_SET_TYPE = "KEY_SET_TYPE";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";
    private static final String KEY_TOP = "KEY_TOP";
    private static final String KEY_SETS = "ActivityMusicSetEdit_SetList";

    private int setType;
    private MusicSet firstSet;
    private int firstTop;

    private final List<MusicSet> allSets = new ArrayList<>();
    private final List<MusicSet> selectedSets = new ArrayList<>();
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private MusicSetEditGridAdapter adapter;

    /**
     * Opens the editor on the sets of type setType from sets, with musicSet selected and its row
     * shown top pixels below the top of the list.
     */
    public static void launch(Context context, int setType, List sets, MusicSet musicSet, int top) {
        List<MusicSet> list = new ArrayList<>();
        if (sets != null) {
            // Only the sets of that kind; the list may also hold entries such as the directory.
            for (Object set : sets) {
                // A set's id is compared with setType here, so only entries whose id equals the
                // type are kept.
                if (set instanceof MusicSet && ((MusicSet) set).getId() == setType) {
                    list.add((MusicSet) set);
                }
            }
        }
        // The list travels through the static store, as it may be too big for an Intent.
        DialogDataStore.put(KEY_SETS, list);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra(KEY_SET_TYPE, setType);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        intent.putExtra(KEY_TOP, top);
        context.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        Intent intent = getIntent();
        setType = intent.getIntExtra(KEY_SET_TYPE, 0);
        firstSet = intent.getParcelableExtra(KEY_MUSIC_SET);
        firstTop = intent.getIntExtra(KEY_TOP, 0);
        // After the screen is recreated, nothing may be stored under the key. allSets then stays
        // empty, and initViews loads the sets again.
        List<MusicSet> list = (List<MusicSet>) DialogDataStore.get(KEY_SETS, true);
        if (list != null) {
            allSets.addAll(list);
        }
        return super.parseIntent(bundle);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initEditBars(view);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        adapter = new MusicSetEditGridAdapter(this, recyclerView, allSets, selectedSets);
        adapter.setGridMode(false);
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Set from the list that was passed in, before any load has run.
        emptyView.setEmpty(allSets.isEmpty());

        ViewUtils.setHidden(view.findViewById(R.id.main_info_more), true);

        // firstSet is unparcelled from the Intent. It is matched by equals, and the list's own
        // object is the one selected.
        int index = firstSet == null ? -1 : allSets.indexOf(firstSet);
        if (index >= 0) {
            selectedSets.add(allSets.get(index));
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, firstTop);
        }
        // Only a recreated screen lacks the list it was opened with.
        if (allSets.isEmpty()) {
            refreshData();
        }
        onSelectionChanged();
    }

    /**
     * The selection changed: shows the count and the select-all state.
     */
    public void onSelectionChanged() {
        int count = selectedSets.size();
        toolbar.setTitle(getString(R.string.sets_selected, count));
        // Select-all shows ticked only when the list is non-empty and every set is selected. An
        // empty list never shows it ticked.
        selectAllImage.setSelected(!selectedSets.isEmpty() && selectedSets.size() == allSets.size());
    }

    /**
     * Loads the sets again, e.g. after songs were deleted, and drops the selected sets that are
     * gone.
     */
    public void refreshList() {
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return MusicDataManager.getInstance().getMusicSetsByType(setType);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<MusicSet> sets = (List<MusicSet>) result;
        allSets.clear();
        allSets.addAll(sets);
        // Selected sets that are no longer returned, e.g. because all their songs were deleted,
        // are dropped from the selection.
        selectedSets.retainAll(sets);
        adapter.notifyDataSetChanged();
        emptyView.setEmpty(allSets.isEmpty());
        onSelectionChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // Reads the button's state, which onSelectionChanged keeps in step with the selection.
            boolean all = !v.isSelected();
            selectedSets.clear();
            if (all) {
                selectedSets.addAll(allSets);
            }
            adapter.notifyDataSetChanged();
            onSelectionChanged();
            return;
        }
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // A copy, because the user may change the selection while the songs are collected in the
        // background.
        final List<MusicSet> sets = new ArrayList<>(selectedSets);
        // Adding skips songs that are in more than one of the sets.
        final boolean addMode = id != R.id.main_info_play && id != R.id.main_info_enqueue;
        BackgroundTask.execute(() -> {
            List<Music> musics = DurationFormatter.collectMusics(sets, addMode);
            runOnUiThread(() -> {
                // Collecting can outlast the screen; results that arrive after it is destroyed are
                // dropped.
                if (!isDestroyed()) {
                    onMusicsCollected(id, musics);
                }
            });
        });
    }

    private void onMusicsCollected(int id, List<Music> musics) {
        // The selected sets may hold no songs at all, e.g. when they were emptied meanwhile.
        if (musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        onEditAction(id, musics);
    }

    @Override
    protected void clearSelection() {
        selectedSets.clear();
        adapter.notifyDataSetChanged();
        onSelectionChanged();
    }

}
