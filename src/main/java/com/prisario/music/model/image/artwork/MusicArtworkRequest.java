/*
 * Wraps one Music track as an artwork request. isStored follows whether the track is valid, the
 * old artwork is the track's artwork path, and the search words are its title then its artist. The
 * track is the only state, and it travels through a Parcel as a nested parcelable.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

/**
 * Artwork request for one track.
 */
public class MusicArtworkRequest extends ArtworkRequest {

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };

    private final Music music;

    MusicArtworkRequest(Music music) {
        this.music = music;
    }

    protected MusicArtworkRequest(Parcel in) {
        // Reads the single parcelable that writeToParcel writes, using Music's class loader.
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    /**
     * Only a track that is in the library in its normal state has a row to save the artwork to.
     */
    @Override
    public boolean isStored() {
        return music.isValid();
    }

    @Override
    public String getOldArtworkPath() {
        return music.getArtwork();
    }

    @Override
    public String getSearchKey() {
        // Empty parts are dropped. Title "Song" with no artist gives "Song"; title "Song" and
        // artist "Band" give "Song Band".
        return joinWords(music.getTitle(), music.getArtist());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
    }
}
