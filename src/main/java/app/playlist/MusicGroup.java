/*
 * Groups songs under a head track. The song list is created on the first add with the head in
 * front. equals and hashCode use only the head, so two groups with the same head are equal
 * whatever songs they hold. sort orders the list by date, ascending.
 */
package app.playlist;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicGroup {
    private final Music head;
    private List<Music> songs;
    private boolean expanded = true;

    public MusicGroup(Music head) {
        this.head = head;
    }

    public void add(Music music) {
        // the head is always the first entry once the group holds songs
        if (songs == null) {
            songs = new ArrayList<>();
            songs.add(head);
        }
        songs.add(music);
    }

    /**
     * Index 0 is the head after the first add, until a sort or setSongs changes that.
     */
    public Music get(int idx) {
        return (Music) songs.get(idx);
    }

    /**
     * Reports 0 before the first add, even though a head exists.
     */
    public int size() {
        return songs == null ? 0 : songs.size();
    }

    public Music getHead() {
        return head;
    }

    @Override
    public boolean equals( Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MusicGroup that = (MusicGroup) o;

        return head.equals(that.head);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Replaces the list as given, without inserting the head.
     */
    public void setSongs(List songs) {
        this.songs = songs;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int hashCode() {
        return head.hashCode();
    }

    /**
     * The head is sorted along with the rest and lands wherever its date places it.
     */
    public void sort() {
        if (songs != null) {
            Collections.sort(songs,(m1, m2) -> {
                // Returns only the sign of the date difference, so a long difference such as
                // 5000000000 still maps to 1 rather than being cast to int.
                long diff = m1.getDate() - m2.getDate();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            });
        }
    }
}
