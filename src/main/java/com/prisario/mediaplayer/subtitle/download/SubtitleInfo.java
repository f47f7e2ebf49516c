package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

import util.ObjectUtils;

/**
 * One subtitle file found by a subtitle search: its id, file name (the title shown), encoding,
 * format, language, size in bytes and download link. Two infos are equal when their ids are.
 */
public class SubtitleInfo implements Parcelable {

    /**
     * Rebuilds an info through the Parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    private String id;
    private String title;
    private String encoding;
    private String format;
    private String languageCode;
    private String languageName;
    private long size;
    private String downloadLink;

    public SubtitleInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, title, encoding, format, language
     * code, language name, size, link. Changing one side only shifts every later field.
     */
    protected SubtitleInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        encoding = in.readString();
        format = in.readString();
        languageCode = in.readString();
        languageName = in.readString();
        size = in.readLong();
        downloadLink = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The subtitle's file name, also used as the name of the downloaded file.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The character set of the file as the server reports it; null when unknown.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * The ISO 639-1 code of the language, such as "en".
     */
    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    /**
     * The file size in bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleInfo)) {
            return false;
        }
        // Only the id counts. The same file returned by two searches is one entry in a set, even
        // when other fields differ.
        return ObjectUtils.equals(id, ((SubtitleInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, which uses only the id; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(encoding);
        dest.writeString(format);
        dest.writeString(languageCode);
        dest.writeString(languageName);
        dest.writeLong(size);
        dest.writeString(downloadLink);
    }
}
