/*
 * Holds one media entry with its file path, title, size, timing, subtitle settings and display
 * flags, and carries it between Android components as a Parcelable. Instances come from the copy
 * constructor, from the no-argument constructor plus setters, from createForType for placeholders,
 * or from the Parcel constructor used by CREATOR. Special ids mark entries as not playable or as
 * marked. The type field decides whether an item counts as music (0) or video (1). Equality looks
 * only at the path, while hashing mixes in the type as well.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.ObjectUtils;

public class MediaItem implements Parcelable {
    /**
     * Android requires this static CREATOR to rebuild instances; createFromParcel hands the parcel
     * to the protected constructor, which reads fields in the order writeToParcel wrote them.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    private int subtitleOffset;
    private int subtitlePosition;
    private int id;
    private String subtitlePath;
    private boolean selected;
    /**
     * Title and path start as empty strings rather than null, and type starts at 1, so a freshly
     * built item reports isVideo() as true.
     */
    private String title = "";
    private String path = "";
    private long size;
    private long lastPlayTime;
    private long dateModified;
    private int type = 1;
    private int width;
    private int height;

    /**
     * newPath is protected, so subclasses can read it directly as well as through getNewPath.
     */
    protected String newPath;
    private int duration;
    private int resumePosition;
    /**
     * Show defaults to 1 and is carried over by the copy constructor, copyFrom and the parcel
     * round trip.
     */
    private int show = 1;
    private int mediaStoreId;

    /**
     * Copies every field one by one, including newPath and show; the strings are shared
     * references, which cannot cause trouble because String is immutable.
     */
    public MediaItem(MediaItem item) {
        id = item.id;
        mediaStoreId = item.mediaStoreId;
        title = item.title;
        path = item.path;
        size = item.size;
        duration = item.duration;
        lastPlayTime = item.lastPlayTime;
        dateModified = item.dateModified;
        selected = item.selected;
        type = item.type;
        subtitlePath = item.subtitlePath;
        subtitleOffset = item.subtitleOffset;
        subtitlePosition = item.subtitlePosition;
        width = item.width;
        height = item.height;
        resumePosition = item.resumePosition;
        newPath = item.newPath;
        show = item.show;
    }


    /**
     * Builds a placeholder item: id -1 makes isPlayable() false, and type 0 gives the title
     * "Music", any other value "Video".
     */
    public static MediaItem createForType(int type) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setId(-1);
        mediaItem.setTitle(type == 0 ? "Music" : "Video");
        mediaItem.setSize(1);
        mediaItem.setDuration(0);
        mediaItem.setType(type);
        return mediaItem;
    }

    public MediaItem() {

    }

    //----------------------------------------Setter----------------------------

    public void setMediaStoreId(int mediaStoreId) {
        this.mediaStoreId = mediaStoreId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubtitlePosition(int subtitlePosition) {
        this.subtitlePosition = subtitlePosition;
    }


    /**
     * Copies only display and sorting fields; id, type, last play time, modified time, size,
     * dimensions and media-store id keep their current values.
     */
    public void copyFrom(MediaItem item) {
        path = item.getPath();
        title = item.getTitle();
        subtitlePath = item.getSubtitlePath();
        subtitleOffset = item.getSubtitleOffset();
        subtitlePosition = item.getSubtitlePosition();
        selected = item.isSelected();
        subtitlePosition = item.getSubtitlePosition();
        show = item.getShow();
    }


    //---------------------------------getter

    public int getMediaStoreId() {
        return mediaStoreId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public long getDateModified() {
        return dateModified;
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public int getSubtitlePosition() {
        return subtitlePosition;
    }

    public int getId() {
        return id;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public String getNewPath() {
        return newPath;
    }

    public int getWidth() {
        return width;
    }

    public int getShow() {
        return show;
    }

    public int getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public long getSize() {
        return size;
    }

    /**
     * Id -7 is the only value treated as marked.
     */
    public boolean isMarked() {
        return getId() == -7;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 可播放的
     */
    public boolean isPlayable() {
        // Ids -1, -5 and -6 are not playable; every other id, including the default 0, is.
        return -1 != id && -5 != id && -6 != id;
    }

    /**
     * Only type 1 is video and only type 0 is music, so any other type makes both checks false.
     */
    public boolean isVideo() {
        return getType() == 1;
    }

    public boolean isMusic() {
        return getType() == 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MediaItem other = (MediaItem) obj;
        // Two items are equal when their paths match; id, type, title and all other fields are
        // ignored.
        return ObjectUtils.equals(this.path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over type and path, with a null path counting as 0;
        // for type 1 and a null path the result is 31 * (31 * 1 + 1) = 992.
        int result = 1;
        result = 31 * result + type;
        result = 31 * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * adding or moving a field on one side but not the other shifts every later value.
     */
    protected MediaItem(Parcel in) {
        id = in.readInt();
        mediaStoreId = in.readInt();
        title = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
        lastPlayTime = in.readLong();
        dateModified = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
        type = in.readInt();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitlePosition = in.readInt();
        width = in.readInt();
        height = in.readInt();
        resumePosition = in.readInt();
        // Here show comes before newPath, the reverse of the field declarations, so the order to
        // keep is the one in writeToParcel.
        show = in.readInt();
        newPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mediaStoreId);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(lastPlayTime);
        dest.writeLong(dateModified);
        // Written as a byte to match readByte in the Parcel constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitlePosition);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(resumePosition);
        dest.writeInt(show);
        dest.writeString(newPath);
    }
}
