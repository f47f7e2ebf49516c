package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.ObjectUtils;

/**
 * Parcelable media entry; identity is the path, so two items with the same path are equal whatever
 * their other fields.
 */
public class MediaItem implements Parcelable {
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    private int categoryId;
    private int sortIndex;
    private int state;
    private String title;
    private boolean selected;
    private String category = "";
    private String path = "";
    private long timestamp;
    private long size;
    private long duration;
    private int type = 1;
    private int width;
    private int height;

    protected String album;
    private int index;
    private int orientation;
    private int order = 1;
    private int folderId;

    public MediaItem(MediaItem item) {
        state = item.state;
        folderId = item.folderId;
        category = item.category;
        path = item.path;
        timestamp = item.timestamp;
        index = item.index;
        size = item.size;
        duration = item.duration;
        selected = item.selected;
        type = item.type;
        title = item.title;
        categoryId = item.categoryId;
        sortIndex = item.sortIndex;
        width = item.width;
        height = item.height;
        orientation = item.orientation;
        album = item.album;
        order = item.order;
    }


    /**
     * Builds a placeholder item: state -1 makes isPlayable() false, and type 0 gives category
     * "Music", any other value "Video".
     */
    public static MediaItem createForType(int type) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setState(-1);
        mediaItem.setCategory(type == 0 ? "Music" : "Video");
        mediaItem.setTimestamp(1);
        mediaItem.setIndex(0);
        mediaItem.setType(type);
        return mediaItem;
    }

    public MediaItem() {

    }

    //----------------------------------------Setter----------------------------

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }


    /**
     * Copies only display and sorting fields; state, type, size, duration, timestamp, dimensions
     * and folderId keep their current values.
     */
    public void copyFrom(MediaItem item) {
        path = item.getPath();
        category = item.getCategory();
        title = item.getTitle();
        categoryId = item.getCategoryId();
        sortIndex = item.getSortIndex();
        selected = item.isSelected();
        sortIndex = item.getSortIndex();
        order = item.getOrder();
    }


    //---------------------------------getter

    public int getFolderId() {
        return folderId;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public int getWidth() {
        return width;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * State -7 is the only value treated as marked.
     */
    public boolean isMarked() {
        return getState() == -7;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 可播放的
     */
    public boolean isPlayable() {
        // States -1, -5 and -6 are not playable; every other state, including the default 0, is.
        return -1 != state && -5 != state && -6 != state;
    }

    /**
     * Type 1 (the field default) is video and type 0 is music; any other type is neither.
     */
    public boolean isVideo() {
        return getType() == 1;
    }

    public boolean isMusic() {
        return getType() == 0;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Compares only path, but hashCode also mixes in type, so items with the same path and
     * different types are equal yet hash differently. Keep type unchanged on items held in hash
     * collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MediaItem other = (MediaItem) obj;
        return ObjectUtils.equals(this.path, other.path);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + type;
        // A null path contributes 0, and ObjectUtils.equals is used in equals, so a null path can
        // stand as a key.
        result = 31 * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel field for field; any change to one must be repeated
     * in the other, or later fields read shifted values.
     */
    protected MediaItem(Parcel in) {
        state = in.readInt();
        folderId = in.readInt();
        category = in.readString();
        path = in.readString();
        timestamp = in.readLong();
        index = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        // Boolean travels as a byte, 1 or 0, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        type = in.readInt();
        title = in.readString();
        categoryId = in.readInt();
        sortIndex = in.readInt();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        order = in.readInt();
        album = in.readString();
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(folderId);
        dest.writeString(category);
        dest.writeString(path);
        dest.writeLong(timestamp);
        dest.writeInt(index);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(categoryId);
        dest.writeInt(sortIndex);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeInt(order);
        dest.writeString(album);
    }
}
