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

/**
 * Joins a RecyclerIndexBar to a list. From the items it builds one section per first letter
 * (digits and other signs go under "#"); the bar is shown only when the items are grouped by that
 * letter, i.e. sorted by name. Songs are tried by title, then artist, then album, and lyric files
 * by title, then artist, so the index follows whichever of them the list is sorted by. Touching a letter scrolls to its first item;
 * scrolling the list moves the highlight.
 */
public class RecyclerIndexController {

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private final List<Integer> sectionStarts = new ArrayList<>();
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
        recyclerView.addOnScrollListener(scrollListener);
        indexBar.setOnSectionTouchListener(this::scrollToSection);
        indexBar.setVisibility(View.GONE);
    }

    /**
     * Maps item indexes to adapter positions and back, for lists with extra rows (ads, headers)
     * among the items.
     */
    public void setAdPositionHelper(IndexMapper mapper) {
        positionMapper = mapper;
        syncSelection();
    }

    /**
     * Rebuilds the index from the items the list shows, in list order.
     */
    public void setData(List<?> items) {
        sectionStarts.clear();
        List<String> letters = null;
        if (items != null && !items.isEmpty()) {
            Object first = items.get(0);
            int keyCount = first instanceof Music ? 3 : first instanceof LyricFile ? 2 : 1;
            for (int key = 0; key < keyCount && letters == null; key++) {
                letters = buildSections(items, key);
            }
        }
        if (letters == null || letters.size() < 2) {
            sectionStarts.clear();
            indexBar.setSections(new String[0]);
            indexBar.setVisibility(View.GONE);
            return;
        }
        indexBar.setSections(letters.toArray(new String[0]));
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
     * The section letters by the given key, filling sectionStarts; null when a letter comes back
     * after another one, i.e. the items are not grouped by it.
     */
    private List<String> buildSections(List<?> items, int key) {
        sectionStarts.clear();
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String letter = sectionOf(nameOf(items.get(i), key));
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                if (letters.contains(letter)) {
                    sectionStarts.clear();
                    return null;
                }
                letters.add(letter);
                sectionStarts.add(i);
            }
        }
        return letters;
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
        return item == null ? null : item.toString();
    }

    private static String sectionOf(String name) {
        if (name != null) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty()) {
                char first = trimmed.charAt(0);
                if (Character.isLetter(first)) {
                    return String.valueOf(first).toUpperCase(Locale.getDefault());
                }
            }
        }
        return "#";
    }

    private void scrollToSection(int section) {
        if (section < 0 || section >= sectionStarts.size()) {
            return;
        }
        int position = sectionStarts.get(section);
        if (positionMapper != null) {
            position = positionMapper.mapForward(position);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
    }

    private void syncSelection() {
        if (sectionStarts.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int index = positionMapper != null ? positionMapper.mapBackward(first) : first;
        int section = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (sectionStarts.get(i) <= index) {
                section = i;
            } else {
                break;
            }
        }
        indexBar.setSelectedSection(section);
    }
}
