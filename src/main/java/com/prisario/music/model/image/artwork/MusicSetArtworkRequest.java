package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

import util.FileUtils;

/**
 * Artwork request for one set. For an artist, album, folder or genre set the artwork may also be
 * applied to every track of the set.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };

    private final MusicSet musicSet;
    /**
     * False unless set. It only has meaning when canApplyAll is true.
     */
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    protected MusicSetArtworkRequest(Parcel in) {
        // The set is read first, then the flag, as writeToParcel writes them.
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readByte() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusicSet() {
        return true;
    }

    /**
     * Set artwork is always saved; the library keeps it by set id and name.
     */
    @Override
    public boolean isStored() {
        return true;
    }

    @Override
    public String getOldArtworkPath() {
        // A set keeps its current artwork in albumNetPath.
        return musicSet.getAlbumNetPath();
    }

    /**
     * Album sets search by album and artist; folder sets, named by their path, by the folder
     * name; other sets by their name.
     */
    @Override
    public String getSearchKey() {
        int id = musicSet.getId();
        // Album "Blue" by artist "Band" searches for "Blue Band"; a missing artist leaves just
        // "Blue".
        if (id == -5) {
            return joinWords(musicSet.getName(), musicSet.getArtist());
        } else if (id == -6) {
            return FileUtils.getFileName(musicSet.getName());
        }
        return musicSet.getName();
    }

    /**
     * Artist (-4), album (-5), folder (-6) and genre (-8) sets gather their tracks by tag or
     * place, so their artwork can go to every one of those tracks.
     */
    public boolean canApplyAll() {
        int id = musicSet.getId();
        // The same ids MusicSet.isGroupedById uses; the two lists must stay in step.
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        // Not checked against canApplyAll. Callers decide whether to offer it.
        this.applyAll = applyAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(musicSet, flags);
        dest.writeByte((byte) (applyAll ? 1 : 0));
    }
}
