package search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of the search results (tracks, albums, artists or folders): its title, every item,
 * the items that fit the last query, and whether the user keeps it open.
 */
public class SearchGroup {
    private final int titleRes;
    /**
     * Empty until set, so filtering a new group finds nothing rather than failing on null.
     */
    private List<SearchItem> allItems = Collections.emptyList();
    private List<SearchItem> filteredItems = Collections.emptyList();
    /**
     * Groups start open.
     */
    private boolean selected = true;

    public SearchGroup(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * The string resource of the section's title.
     */
    public int getTitleRes() {
        return titleRes;
    }

    public void setMusics(List<Music> musics) {
        List<SearchItem> items = new ArrayList<>(musics.size());
        for (Music music : musics) {
            items.add(new MusicItem(music));
        }
        allItems = items;
        // Setting items drops the last filter: every item shows until filter is called again.
        filteredItems = items;
    }

    public void setMusicSets(List<MusicSet> musicSets) {
        List<SearchItem> items = new ArrayList<>(musicSets.size());
        for (MusicSet musicSet : musicSets) {
            items.add(new MusicSetItem(musicSet));
        }
        allItems = items;
        filteredItems = items;
    }

    /**
     * Keeps the items that fit the query, given in lower case.
     */
    public void filter(String query) {
        // A new list each time, so a list handed out earlier keeps its content.
        List<SearchItem> items = new ArrayList<>();
        for (SearchItem item : allItems) {
            if (item.matches(query)) {
                items.add(item);
            }
        }
        filteredItems = items;
    }

    public List<SearchItem> getAllItems() {
        return allItems;
    }

    public List<SearchItem> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Whether the section shows its items; a closed section shows only its title.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
