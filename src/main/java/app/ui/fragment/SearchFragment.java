/*
 * Searches the library's tracks, albums, artists and folders from a search field placed in the
 * toolbar. onPlayListChanged rebuilds four SearchGroup sections on a background task, carries over
 * each group's selected state from the previous list, and posts the result to the adapter on the
 * UI thread. Typing filters the sections through onQueryTextChange, and both paths then switch
 * between the list and the empty view. Clicking a track plays it, queues it or opens its menu,
 * depending on preferences and the tapped view; clicking a set opens its page or its action
 * dialog.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import search.MusicItem;
import search.MusicSetItem;
import search.SearchAdapter;
import search.SearchGroup;
import search.SearchItem;
import search.SectionAdapter;

import util.KeyboardUtils;
import util.ListUtils;
import util.StatusBarUtil;

import data.BackgroundTask;
import data.MusicDataManager;

import app.audioui.RecyclerEmptyModel;
import app.dialog2.BaseThemeFragment;
import app.dialog3.MusicMenuDialog;
import app.dialog3.SetActionDialog;
import app.music.MusicPreferences;
import app.player4.AudioController;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseThemeFragment
        implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {
    private SearchView searchView;
    private SearchAdapter resultAdapter;
    /**
     * Used both to load the tracks group and as the context passed to the track menu dialog.
     */
    private MusicSet musicSet = new MusicSet(-1);
    private RecyclerEmptyModel emptyStateHelper;

    /**
     * Builds the track list handed to the player from the first source group, the tracks group
     * that onPlayListChanged adds first: z picks the filtered items, otherwise all items are used.
     * Returns null when there are no groups, the chosen items are empty, or the first item is not
     * a MusicItem.
     */
    private List collectMusic(SearchAdapter adapter, boolean z) {
        List sourceList = adapter.getSourceList();
        if (ListUtils.size(sourceList) == 0) {
            return null;
        }
        SearchGroup search = (SearchGroup) sourceList.get(0);
        if (z) {
            sourceList = search.getFilteredItems();
        } else {
            sourceList = search.getAllItems();
        }
        if (ListUtils.size(sourceList) == 0) {
            return null;
        }
        if (!(sourceList.get(0) instanceof MusicItem)) {
            return null;
        }
        return ListUtils.map(sourceList, item -> ((MusicItem) item).getMusic());
    }

    /**
     * Does nothing until onViewReady has created the adapter. After that it shows the list when
     * any row exists and the empty view when there are none.
     */
    private void updateEmptyState() {
        SectionAdapter sectionAdapter = resultAdapter;
        if (sectionAdapter != null) {
            if (sectionAdapter.getItemCount() > 0) {
                emptyStateHelper.showList();
            } else {
                emptyStateHelper.showEmptyView();
            }
        }
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search;
    }

    @Override
    public void goBack() {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // Focus and the keyboard are requested 100 ms later, after the search view has been added
        // to the toolbar below.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.getEditText().requestFocus();
                KeyboardUtils.showKeyboard(searchView.getEditText(), activity);
            }
        }, 100);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, params);
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        resultAdapter = new SearchAdapter(activity);
        resultAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(resultAdapter);
        emptyStateHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Fills the groups at once. The results arrive asynchronously, so the empty state is
        // decided in the posted callback rather than here.
        onPlayListChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row in the adapter, then clears focus inside the content view 50 ms later.
        resultAdapter.notifyItemRangeChanged(0, resultAdapter.getItemCount());
        final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.clearFocus();
            }
        }, 50);
    }

    @Override
    public void onPlayListChanged() {
        // Selected flags are copied by index: the tracks, albums, artists and folders groups take
        // their flags from positions 0 to 3 of the old list. A group defaults to selected when the
        // old list has no entry at its position, as on the first load. The new list reaches the
        // adapter only on the UI thread.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                List chosenList = new ArrayList();
                if (resultAdapter.getSectionCount() > 0) {
                    chosenList.addAll(resultAdapter.getSourceList());
                }
                final List newList = new ArrayList(3);
                SearchGroup audioGroup = new SearchGroup(R.string.tracks);
                audioGroup.setMusics(MusicDataManager.getInstance().getMusicList(musicSet));
                audioGroup.setSelected(chosenList.size() <= 0 ? true : ((SearchGroup) chosenList.get(0)).isSelected());
                newList.add(audioGroup);

                SearchGroup albumGroup = new SearchGroup(R.string.albums);
                albumGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetsByType(-5));
                albumGroup.setSelected(chosenList.size() <= 1 ? true : ((SearchGroup) chosenList.get(1)).isSelected());
                newList.add(albumGroup);

                SearchGroup artistGroup = new SearchGroup(R.string.artists);
                artistGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetsByType(-4));
                artistGroup.setSelected(chosenList.size() <= 2 ? true : ((SearchGroup) chosenList.get(2)).isSelected());
                newList.add(artistGroup);

                SearchGroup folderGroup = new SearchGroup(R.string.folders);
                folderGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetsByType(-6));
                folderGroup.setSelected(chosenList.size() <= 3 ? true : ((SearchGroup) chosenList.get(3)).isSelected());
                newList.add(folderGroup);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.setSourceList(newList);
                        updateEmptyState();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(View view, SearchItem searchItem, int position) {
        // The keyboard is hidden for every click before the item is handled.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        if (searchItem.isSong()) {
            Music music = ((MusicItem) searchItem).getMusic();
            if (view.getId() == R.id.music_item_menu) {
                MusicMenuDialog.newInstance(musicSet, music).show(getActivityFragmentManager(), null);
                return;
            } else if (MusicPreferences.getInstance().isClickAddQueue()) {
                // With click-to-queue enabled, the track is passed to appendMusicAt and the
                // current queue is not replaced.
                AudioController.getInstance().appendMusicAt(music, 1);
                return;
            } else {
                // Otherwise the preference selects the list to play: a value of 1 uses only the
                // tracks matching the current filter, any other value uses all tracks.
                // collectMusic can return null here.
                int action = MusicPreferences.getInstance().getQueueForSearching();
                AudioController.getInstance().setMusicInList(collectMusic(resultAdapter, action == 1), music, 2);
                return;
            }
        }
        // Any item that is not a song is treated as a MusicSetItem; this local musicSet shadows
        // the field.
        MusicSet musicSet = ((MusicSetItem) searchItem).getMusicSet();
        if (view.getId() == R.id.music_item_menu) {
            SetActionDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
        } else {
            ActivityAlbumMusic.launch(activity, musicSet, false, true);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is trimmed and lower-cased before filtering, so "  Rock " filters as "rock".
        resultAdapter.filter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, since filtering has already happened as the text
        // changed.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }
}
