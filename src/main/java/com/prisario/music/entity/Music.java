package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track of the music library: its media-store fields (title, artist, album, genre,
 * path, duration, size, date added) plus what the app keeps for it (artwork path, lyric path and
 * offset, bitrate and sample rate, play count, favourite flag, state). Two tracks are equal when
 * their ids are equal. Id -1 marks the empty placeholder made by {@link #createEmpty()}.
 */
public class Music implements Parcelable {

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    private int id;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String path;
    /** Length in milliseconds. */
    private int duration;
    /** File size in bytes. */
    private long size;
    /** Date added to the library, in milliseconds. */
    private long date;
    private String artwork;
    private String lyricPath;
    /** Lyric shift in milliseconds. */
    private int lyricOffset;
    private int bitrate;
    private int sampleRate;
    private int playCount;
    private boolean favorite;
    /** 1 normal, 0 removed from the library, 2 file deleted. */
    private int state = 1;
    /** When the state last changed, in milliseconds; 0 when never. */
    private long stateTime;
    /** Whether the track's folder is hidden; set by the screens that list folders. */
    private boolean hidden;

    /**
     * The other fields keep their defaults. State is 1, so any id other than -1 makes a valid
     * track.
     */
    public Music(int id) {
        this.id = id;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go in the
     * same place in both, and in updateFrom.
     */
    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        path = in.readString();
        duration = in.readInt();
        size = in.readLong();
        date = in.readLong();
        artwork = in.readString();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        playCount = in.readInt();
        // Booleans travel as one byte; any value other than zero reads as true.
        favorite = in.readByte() != 0;
        state = in.readInt();
        stateTime = in.readLong();
        hidden = in.readByte() != 0;
    }

    /**
     * The placeholder used where no track is playing: id -1 and not valid.
     */
    public static Music createEmpty() {
        Music music = new Music(-1);
        // State 0 as well as id -1, so isValid is false on both counts.
        music.state = 0;
        return music;
    }

    /**
     * A separate copy with every field of this track, so later edits to either object do not
     * change the other.
     */
    public Music copyForQueue() {
        // Built through updateFrom, so a field added there reaches copies too. The shared strings
        // cannot change, since Java strings are immutable.
        Music copy = new Music(id);
        copy.updateFrom(this);
        return copy;
    }

    /**
     * Takes every field of the given track.
     */
    public void updateFrom(Music music) {
        // The id is taken too, so afterwards this object equals the source under equals.
        id = music.id;
        title = music.title;
        artist = music.artist;
        album = music.album;
        genre = music.genre;
        path = music.path;
        duration = music.duration;
        size = music.size;
        date = music.date;
        artwork = music.artwork;
        lyricPath = music.lyricPath;
        lyricOffset = music.lyricOffset;
        bitrate = music.bitrate;
        sampleRate = music.sampleRate;
        playCount = music.playCount;
        favorite = music.favorite;
        state = music.state;
        stateTime = music.stateTime;
        hidden = music.hidden;
    }

    /**
     * A real track in its normal state: not the placeholder, not removed or deleted.
     */
    public boolean isValid() {
        // Both checks are needed. A removed (0) or deleted (2) track keeps its real id.
        return id != -1 && state == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateTime() {
        return stateTime;
    }

    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        // Only ids count. Two objects with the same id but different titles are equal, and all
        // placeholders equal one another.
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares ids alone.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(artwork);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(playCount);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(state);
        dest.writeLong(stateTime);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }
}
