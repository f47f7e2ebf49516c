package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of tracks: a user playlist (id &gt; 1), favourites (id 1) or a built-in set. Built-in
 * ids: -1 all tracks, -2 recent play, -3 recent add, -4 artist, -5 album, -6 folder, -8 genre,
 * -9 play queue, -11 most played, -14 hidden folders, -15 deleted tracks, -16 music directory.
 * Artist, album, folder and genre sets share their id, so those are told apart by name too; every
 * other set is identified by its id alone.
 */
public class MusicSet implements Parcelable {

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    private int id;
    /** Display name; for a folder set (-6) the folder path. */
    private String name;
    private String artist;
    private String des;
    private String path;
    private long albumId;
    private String albumNetPath;
    private int musicCount;
    private int albumCount;
    /** Position among the user's playlists, 1-based. */
    private int order;
    /** Display state of the set in pickers, e.g. "disabled"; not stored. */
    private String status;

    /**
     * The id stays 0 until copyFrom or the parcel sets it.
     */
    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Read in the order writeToParcel writes. Keep both, and copyFrom, in step when adding a
     * field.
     */
    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        artist = in.readString();
        des = in.readString();
        path = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        order = in.readInt();
        status = in.readString();
    }

    /**
     * Takes every field of the given set.
     */
    public void copyFrom(MusicSet set) {
        // This changes id and name, and so equals and hashCode. Do not call it on a set held as a
        // key in a hash map or set.
        id = set.id;
        name = set.name;
        artist = set.artist;
        des = set.des;
        path = set.path;
        albumId = set.albumId;
        albumNetPath = set.albumNetPath;
        musicCount = set.musicCount;
        albumCount = set.albumCount;
        order = set.order;
        status = set.status;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Artist, album, folder and genre sets: many sets share each of these ids.
     */
    private static boolean isGroupedById(int id) {
        // Keep in step with MusicSetArtworkRequest.canApplyAll, which lists the same ids.
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (id != other.id) {
            return false;
        }
        // Objects.equals takes nulls, so two grouped sets with the same id and null names are
        // equal.
        return !isGroupedById(id) || Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // A null name falls back to the id alone, which still agrees with equals. Album set -5
        // named "X" hashes to 31 * -5 + "X".hashCode().
        if (isGroupedById(id) && name != null) {
            return 31 * id + name.hashCode();
        }
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(des);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeInt(order);
        dest.writeString(status);
    }
}
