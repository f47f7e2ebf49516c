/*
 * Describes one file on disk, holding its name, parent folder, absolute path and directory flag,
 * plus an index and a priority. It is carried between components as a Parcelable. Building from a
 * path or a File takes every path field from java.io.File, and priority is set afterwards with
 * setPriority. Equality depends only on the absolute path, so two instances for the same file with
 * different priorities compare equal.
 */
package com.prisario.mediaplayer.lyric.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.ObjectUtils;

import java.io.File;

public class VideoSubtitleFile implements Parcelable {
	private String fileName;
	private String parentPath;
	private String filePath;
	private boolean directory;
	private int index;

	private int priority;

	public VideoSubtitleFile(String filePath) {
		this(new File(filePath));
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public int getPriority() {
		return priority;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof VideoSubtitleFile)) return false;

		VideoSubtitleFile that = (VideoSubtitleFile) o;
		// Only filePath is compared; name, directory flag, index and priority play no part.
		return ObjectUtils.equals(filePath, that.filePath);
	}

	public VideoSubtitleFile(File file) {
		setFileName(file.getName());
		// File.getParent returns null for a bare name with no directory part, such as "a.srt", so
		// parentPath can be null.
		setParentPath(file.getParent());
		// getAbsolutePath resolves a relative path against the working directory, so filePath is
		// absolute even when the String constructor got a relative path.
		setFilePath(file.getAbsolutePath());
		// Queries the file system once, at construction; a file that does not exist gives false.
		setDirectory(file.isDirectory());
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fileName);
		dest.writeString(this.filePath);
		dest.writeString(this.parentPath);
		// The boolean goes into the parcel as a single byte and is read back as true for any
		// nonzero value.
		dest.writeByte(this.directory ? (byte) 1 : (byte) 0);
		dest.writeInt(this.index);
		dest.writeInt(this.priority);
	}

	/**
	 * Must read in exactly the order writeToParcel wrote: name, path, parent, directory flag,
	 * index, priority.
	 */
	protected VideoSubtitleFile(Parcel in) {
		this.fileName = in.readString();
		this.filePath = in.readString();
		this.parentPath = in.readString();
		this.directory = in.readByte() != 0;
		this.index = in.readInt();
		this.priority = in.readInt();
	}

	public static final Parcelable.Creator<VideoSubtitleFile> CREATOR = new Parcelable.Creator<VideoSubtitleFile>() {
		@Override
		public VideoSubtitleFile createFromParcel(Parcel source) {
			return new VideoSubtitleFile(source);
		}

		@Override
		public VideoSubtitleFile[] newArray(int size) {
			return new VideoSubtitleFile[size];
		}
	};
}
