package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lyric file on disk, known by its file name and path. Title and artist are read from the file
 * name: "Artist - Title.lrc" gives both, any other name gives the name without its extension as
 * the title and no artist.
 */
public class LyricFile implements Parcelable {

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes: name, then path.
            LyricFile file = new LyricFile();
            file.name = in.readString();
            file.path = in.readString();
            return file;
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };

    private static final String SEPARATOR = " - ";

    private String name;
    private String path;

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        String baseName = getBaseName();
        if (baseName == null) {
            return null;
        }
        int index = baseName.indexOf(SEPARATOR);
        // Splits at the first " - " only. "A - B - C.lrc" gives title "B - C"; "Song.lrc" gives
        // title "Song".
        return index < 0 ? baseName : baseName.substring(index + SEPARATOR.length()).trim();
    }

    public String getArtist() {
        String baseName = getBaseName();
        if (baseName == null) {
            return null;
        }
        int index = baseName.indexOf(SEPARATOR);
        // With no separator there is no artist. "A - B.lrc" gives artist "A".
        return index < 0 ? null : baseName.substring(0, index).trim();
    }

    /**
     * The file name without its extension, or null when no name was set.
     */
    private String getBaseName() {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole: ".lrc" stays ".lrc". A name
        // without a dot is returned as it is.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }
}
