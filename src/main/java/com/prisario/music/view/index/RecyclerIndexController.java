package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.widget2.IndexMapper;
import app.widget2.SectionEntry;
import app.widget2.SectionIndexer;

/**
 * Joins a RecyclerIndexBar to a list. From the items SectionIndexer builds one section per first
 * letter (digits and other signs go under "#"); the bar is shown only when the items are grouped
 * by that letter, i.e. sorted by name. Songs are tried by title, then artist, then album, and lyric files
 * by title, then artist, so the index follows whichever of them the list is sorted by. Touching a letter scrolls to its first item;
 * scrolling the list moves the highlight.
 */
public class RecyclerIndexController {

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private List<SectionEntry> sections = new ArrayList<>();
    private IndexMapper positionMapper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            syncSelection();
        }
    };

    public RecyclerIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        // The listener stays on the list until release() is called.
        recyclerView.addOnScrollListener(scrollListener);
        indexBar.setOnSectionTouchListener(this::scrollToSection);
        // The bar stays hidden until setData finds at least two sections.
        indexBar.setVisibility(View.GONE);
    }

    /**
     * Maps item indexes to adapter positions and back, for lists with extra rows (ads, headers)
     * among the items.
     */
    public void setAdPositionHelper(IndexMapper mapper) {
        // The highlight is synced at once so it uses the new mapping.
        positionMapper = mapper;
        syncSelection();
    }

    /**
     * Rebuilds the index from the items the list shows, in list order.
     */
    public void setData(List<?> items) {
        sections = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            Object first = items.get(0);
            // The first item's type decides how many keys are tried for the whole list: three for
            // songs, two for lyric files, one otherwise.
            int keyCount = first instanceof Music ? 3 : first instanceof LyricFile ? 2 : 1;
            for (int key = 0; key < keyCount; key++) {
                // The first key whose letters are grouped wins. Title is tried first, so a
                // title-sorted list is indexed by title even if artists happen to be grouped too.
                if (isGrouped(items, key)) {
                    final int byKey = key;
                    // The lambda needs an effectively final copy of the loop variable.
                    sections = SectionIndexer.buildSections(items, item -> nameOf(item, byKey), true);
                    break;
                }
            }
        }
        // This also covers a list where no key was grouped. The emptied list makes scrollToSection
        // and syncSelection do nothing.
        if (sections.size() < 2) {
            sections = new ArrayList<>();
            indexBar.setSections(new String[0]);
            indexBar.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[sections.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = sections.get(i).label;
        }
        indexBar.setSections(labels);
        indexBar.setVisibility(View.VISIBLE);
        syncSelection();
    }

    /**
     * Call after the layout manager changed, to put the highlight right again.
     */
    public void refresh() {
        syncSelection();
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.setOnSectionTouchListener(null);
    }

    /**
     * Whether the items come grouped by the first letter of the given key: no letter comes back
     * after another one.
     */
    private static boolean isGrouped(List<?> items, int key) {
        // For example, A A B C is grouped and A B A is not. A letter counts as returning only if
        // it differs from the previous one and was seen before. The contains call makes this items
        // × letters in cost.
        List<String> letters = new ArrayList<>();
        for (Object item : items) {
            String letter = sectionOf(nameOf(item, key));
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                if (letters.contains(letter)) {
                    return false;
                }
                letters.add(letter);
            }
        }
        return true;
    }

    private static String nameOf(Object item, int key) {
        if (item instanceof Music) {
            Music music = (Music) item;
            return key == 0 ? music.getTitle() : key == 1 ? music.getArtist() : music.getAlbum();
        } else if (item instanceof MusicSet) {
            return ((MusicSet) item).getName();
        } else if (item instanceof LyricFile) {
            LyricFile lyric = (LyricFile) item;
            return key == 0 ? lyric.getTitle() : lyric.getArtist();
        } else if (item instanceof VideoSubtitleFile) {
            return ((VideoSubtitleFile) item).getFileName();
        }
        // Other types use toString. A null item gives a null name, which sectionOf puts under "#".
        return item == null ? null : item.toString();
    }

    private static String sectionOf(String name) {
        if (name != null) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty()) {
                char first = trimmed.charAt(0);
                if (Character.isLetter(first)) {
                    // Only the first char counts, uppercased in the default locale. A surrogate
                    // char is not a letter, so such names go under "#".
                    return String.valueOf(first).toUpperCase(Locale.getDefault());
                }
            }
        }
        return "#";
    }

    private void scrollToSection(int section) {
        if (section < 0 || section >= sections.size()) {
            return;
        }
        int position = SectionIndexer.mapIndex(positionMapper, sections.get(section));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An offset of 0 puts the section's first item at the top. Plain scrollToPosition only
        // brings it into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
    }

    private void syncSelection() {
        if (sections.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager can report the first visible position here. Otherwise the
        // highlight stays as it is.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // indexOf gives -1 when the found entry is not in the list, which clears the highlight.
        indexBar.setSelectedSection(sections.indexOf(SectionIndexer.findSection(sections, positionMapper, first)));
    }
}
