/*
 * Describes a media folder (its id, name, item count, cover path, dates, label and visibility) and
 * passes it between Android components as a Parcelable. Callers fill it through the constructors
 * and setters. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSet implements Parcelable {
    private int folderId;
    private String name;
    private int videoCount;
    private long dateAdded;
    private String coverPath;
    private String path;
    private long dateModified;
    /**
     * Visibility starts at 1, and isVisible() is true only when it is exactly 1.
     */
    private int visibility = 1;
    /**
     * path and position have no setters here; they get values only from the Parcel constructor, so
     * other instances keep null and 0.
     */
    private int position;
    private String label;

    public long getDateAdded() {
        return dateAdded;
    }

    public String getLabel() {
        return label;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getFolderId() {
        return folderId;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getName() {
        return name;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public boolean isVisible() {
        return visibility == 1;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public MediaSet(int folderId, String name, int videoCount) {
        // Delegates with a null cover path, leaving the dates, label and path unset.
        this(folderId, name, videoCount, null);
    }

    public MediaSet(int folderId, String name, int videoCount, String coverPath) {
        this.folderId = folderId;
        this.name = name;
        this.videoCount = videoCount;
        this.coverPath = coverPath;
    }

    public MediaSet(int folderId) {
        this.folderId = folderId;
    }


    @Override
    public String toString() {
        // Prints folderId under the key id, and leaves out the dates, cover, visibility and label.
        return "VideoSet{" +
                "id=" + folderId +
                ", name='" + name + '\'' +
                ", videoCount=" + videoCount +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // dateModified is not written, so an instance rebuilt from the parcel has dateModified 0
        // whatever the original held.
        dest.writeInt(folderId);
        dest.writeLong(dateAdded);
        dest.writeString(name);
        dest.writeInt(videoCount);
        dest.writeString(coverPath);
        dest.writeString(path);
        dest.writeInt(visibility);
        dest.writeInt(position);
        dest.writeString(label);
    }

    public MediaSet() {

    }

    /**
     * Static CREATOR that Android uses to rebuild MediaSet objects; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel source) {
            return new MediaSet(source);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: folderId, dateAdded, name, videoCount,
     * coverPath, path, visibility, position, label. A mismatch would shift every later field.
     */
    public MediaSet(Parcel source) {
        folderId = source.readInt();
        dateAdded = source.readLong();
        name = source.readString();
        videoCount = source.readInt();
        coverPath = source.readString();
        path = source.readString();
        visibility = source.readInt();
        position = source.readInt();
        label = source.readString();
    }
}
