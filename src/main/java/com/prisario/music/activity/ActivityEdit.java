package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.audioui.RecyclerEmptyModel;
import app.dialog3.CommonDialog;
import app.list.MusicEditAdapter;
import app.musicaction.MusicSelection;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select screen for the songs of one set: play, add to a playlist, enqueue or delete the
 * selected songs, or remove them from the set where the set allows it. Playlists can be
 * reordered by dragging.
 */
public class ActivityEdit extends BaseMusicEditActivity {

    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";
    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_TOP = "KEY_TOP";

    private MusicSet musicSet;
    private Music firstMusic;
    private int firstTop;
    private boolean firstLoad = true;

    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private MusicEditAdapter adapter;

    /**
     * Opens the editor on the songs of set, with music (may be null) selected and its row shown
     * top pixels below the top of the list.
     */
    public static void open(Context context, MusicSet set, Music music, int top) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra(KEY_MUSIC_SET, set);
        intent.putExtra(KEY_MUSIC, music);
        intent.putExtra(KEY_TOP, top);
        context.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        Intent intent = getIntent();
        musicSet = intent.getParcelableExtra(KEY_MUSIC_SET);
        firstMusic = intent.getParcelableExtra(KEY_MUSIC);
        firstTop = intent.getIntExtra(KEY_TOP, 0);
        // This returns true whenever no set came with the Intent, without asking the base class,
        // because every later step reads musicSet.
        return musicSet == null || super.parseIntent(bundle);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initEditBars(view);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        // Only playlists keep an order of their own, so only they can be reordered.
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        adapter.setListener(count -> updateTitle());
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));

        View more = view.findViewById(R.id.main_info_more);
        more.setOnClickListener(this);
        // The last button removes the songs from the set; only these sets can lose songs.
        ((TextView) more).setText(R.string.remove);
        ViewUtils.setHidden(more, !isRemovable());
        updateTitle();
        refreshData();
    }

    /**
     * Positive ids are playlists (see the adapter flag above). Those two other set ids also allow
     * removal; for any other set the Remove button stays hidden.
     */
    private boolean isRemovable() {
        return musicSet.getId() > 0 || musicSet.getId() == -2 || musicSet.getId() == -11;
    }

    /**
     * Loads the songs of the set again, e.g. after some were deleted.
     */
    public void refreshList() {
        refreshData();
    }

    @Override
    public void onPlayListChanged() {
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return data.MusicDataManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        adapter.setMusicList((List) result);
        emptyView.setEmpty(adapter.getItemCount() == 0);
        // The opening selection and scroll apply only to the first load. Later reloads, after
        // deletes or playlist changes, keep the user's own selection and position.
        if (firstLoad) {
            firstLoad = false;
            if (firstMusic != null) {
                // The index in the visible list is also the row to scroll to. A song that is no
                // longer in the set gives -1 and is skipped quietly.
                int index = adapter.getVisibleMusic().indexOf(firstMusic);
                if (index >= 0) {
                    // firstMusic is the copy unparcelled from the Intent, so the list's own object
                    // is selected; indexOf matched the two by equals.
                    adapter.selectMusic((Music) adapter.getVisibleMusic().get(index));
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, firstTop);
                }
            }
        }
        updateTitle();
    }

    private void updateTitle() {
        int count = adapter.getSelectedMusic().size();
        // Singular text only for exactly one song; 0 and 2 or more use the plural text.
        toolbar.setTitle(getString(count == 1 ? R.string.select_music : R.string.select_musics, count));
        selectAllImage.setSelected(adapter.isAllSelected());
    }

    @Override
    protected void clearSelection() {
        adapter.clearSelection();
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // This toggles: when everything is selected, a tap clears the selection.
            adapter.selectAll(!adapter.isAllSelected());
            updateTitle();
            return;
        }
        // A copy, so a later change to the selection cannot alter the list handed to an action or
        // dialog.
        List<Music> musics = new ArrayList<>(adapter.getSelectedMusic());
        if (musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The base class handles the shared actions. Only an id it does not handle, and only the
        // Remove button, opens the removal dialog.
        if (!onEditAction(id, musics) && id == R.id.main_info_more) {
            CommonDialog.newInstanceWithData(2, new MusicSelection().setMusics(musics).setMusicSet(musicSet))
                    .show(getSupportFragmentManager(), null);
        }
    }

}
