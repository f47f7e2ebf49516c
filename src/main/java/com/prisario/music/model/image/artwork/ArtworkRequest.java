package com.prisario.music.model.image.artwork;

import android.os.Parcelable;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * A request to change the artwork of one track or one set, handed through the artwork dialog and
 * the picker or search screens it opens.
 */
public abstract class ArtworkRequest implements Parcelable {

    /**
     * The subclass constructors are package-private, so code outside this package creates requests
     * through these factories.
     */
    public static ArtworkRequest fromMusic(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest fromMusicSet(MusicSet set) {
        return new MusicSetArtworkRequest(set);
    }

    /**
     * Each subclass overrides exactly one of these two to return true.
     */
    public boolean isMusic() {
        return false;
    }

    public boolean isMusicSet() {
        return false;
    }

    /**
     * Whether the new artwork is saved to the library; otherwise it is only announced with an
     * ArtworkChangedEvent.
     */
    public abstract boolean isStored();

    /**
     * The artwork file in use before the change, or null.
     */
    public abstract String getOldArtworkPath();

    /**
     * The words to search artwork on the net with.
     */
    public abstract String getSearchKey();

    /**
     * The non-empty words joined with spaces.
     */
    static String joinWords(String... words) {
        // joinWords("Title", null, "", "Artist") gives "Title Artist". When every word is null or
        // empty, the result is "".
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (!TextUtils.isEmpty(word)) {
                // A space goes only between words, so the result never starts or ends with one.
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(word);
            }
        }
        return builder.toString();
    }
}
