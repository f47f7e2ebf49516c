/*
 * Builds its items from the held set when initView runs. On a tap it closes the menu and opens
 * either the song sort sheet for that set or the song picker that adds to it.
 */
package ui.popup;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.AlbumSortDialog2;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

/**
 * Overflow menu of the songs of one set: sort the songs, and for the favourites and user
 * playlists (id 1 and up) add songs to it.
 */
public class MusicSetPopup extends PopupMenuBase {
    private MusicSet musicSet;

    public MusicSetPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        initView();
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.sort_by));
        // Sets with an id below 1 get no add entry, so onItemClicked never sees add_songs for
        // them.
        if (musicSet.getId() >= 1) {
            items.add(PopupMenuItem.create(R.string.add_songs));
        }
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        // Closed before either action, so the menu is gone when the sheet or picker opens.
        dismiss();
        int id = item.getTitleId();
        if (id == R.string.sort_by) {
            AlbumSortDialog2.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.add_songs) {
            ActivityMusicSelect.launch(activity, musicSet);
        }
    }
}
