package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import util.IoUtils;
import util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

/**
 * A subtitle search for one video, built with chained setters: the video, the wanted languages,
 * the keyword and the source (the application id sent to the subtitle server as user agent). It
 * turns itself into the server's query structs: one by file hash and size, one by keyword. Each
 * request carries its own id, so a result event matches only the request that asked for it, also
 * after the request went through a Parcel.
 */
public class SubtitleRequest implements Parcelable {

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };

    /**
     * Size of the blocks at the start and end of the file that the hash reads.
     */
    private static final int HASH_CHUNK_SIZE = 64 * 1024;

    /**
     * ISO 639-2/T codes whose bibliographic (639-2/B) form, used by the subtitle server, differs.
     */
    private static final String[][] BIBLIOGRAPHIC_CODES = {
            {"sqi", "alb"}, {"hye", "arm"}, {"eus", "baq"}, {"mya", "bur"}, {"zho", "chi"},
            {"ces", "cze"}, {"nld", "dut"}, {"fra", "fre"}, {"kat", "geo"}, {"deu", "ger"},
            {"ell", "gre"}, {"isl", "ice"}, {"mkd", "mac"}, {"mri", "mao"}, {"msa", "may"},
            {"fas", "per"}, {"ron", "rum"}, {"slk", "slo"}, {"bod", "tib"}, {"cym", "wel"}
    };

    /**
     * A fresh UUID per request, carried through the Parcel, so a copy equals the request it came
     * from.
     */
    private final String id;
    private MediaItem mediaItem;
    /**
     * Raw list; parceling casts each item to Language, so an item of another type fails when the
     * request is written.
     */
    private List languages = new ArrayList();
    private String keyword;
    private String source;

    public SubtitleRequest() {
        id = UUID.randomUUID().toString();
    }

    /**
     * Reads in writeToParcel's order. The languages come as a count followed by that many code and
     * name pairs.
     */
    protected SubtitleRequest(Parcel in) {
        id = in.readString();
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Language language = new Language();
            language.setCode(in.readString());
            language.setName(in.readString());
            languages.add(language);
        }
        keyword = in.readString();
        source = in.readString();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public SubtitleRequest setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        return this;
    }

    /**
     * The path of the video file; null when there is no video.
     */
    public String getMediaPath() {
        return mediaItem == null ? null : mediaItem.getPath();
    }

    /**
     * The wanted languages, as {@link Language} items; null is taken as none.
     */
    public SubtitleRequest setLanguages(List languages) {
        // A copy, so later changes to the caller's list do not change the request.
        this.languages = languages == null ? new ArrayList() : new ArrayList(languages);
        return this;
    }

    public SubtitleRequest setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SubtitleRequest setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * The user agent the subtitle server knows the application by: the source.
     */
    public String getUserAgent() {
        return source;
    }

    /**
     * The query by video file: its hash and size with the wanted languages. Empty when the file
     * cannot be read.
     */
    public Object[] getFileQueries() {
        String path = getMediaPath();
        if (TextUtils.isEmpty(path)) {
            return new Object[0];
        }
        File file = new File(path);
        // A missing file has length 0, so it ends in the empty result below.
        long size = file.length();
        String hash = computeHash(file);
        if (hash == null || size <= 0) {
            return new Object[0];
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("sublanguageid", getLanguageIds());
        query.put("moviehash", hash);
        // The size is sent as a decimal string.
        query.put("moviebytesize", String.valueOf(size));
        return new Object[]{query};
    }

    /**
     * The query by keyword with the wanted languages. Empty when there is no keyword.
     */
    public Object[] getNameQueries() {
        if (TextUtils.isEmpty(keyword)) {
            return new Object[0];
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("sublanguageid", getLanguageIds());
        query.put("query", keyword);
        return new Object[]{query};
    }

    /**
     * The wanted languages as comma-separated ISO 639-2/B codes, such as "eng,fre"; "all" when
     * none is chosen.
     */
    private String getLanguageIds() {
        StringBuilder sb = new StringBuilder();
        for (Object item : languages) {
            String code = toBibliographicCode(((Language) item).getCode());
            // Skips duplicates, so two English entries give "eng" once.
            if (code != null && sb.indexOf(code) < 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(code);
            }
        }
        return sb.length() > 0 ? sb.toString() : "all";
    }

    /**
     * The subtitle server's id of a language: the ISO 639-2/B code of an ISO 639 code; null when
     * there is none.
     */
    public static String toBibliographicCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String iso3;
        try {
            // Throws when there is no three-letter code. "fr" gives "fra", which the table below
            // maps to "fre".
            iso3 = new Locale(code).getISO3Language();
        } catch (MissingResourceException e) {
            return null;
        }
        if (TextUtils.isEmpty(iso3)) {
            return null;
        }
        for (String[] pair : BIBLIOGRAPHIC_CODES) {
            if (pair[0].equals(iso3)) {
                return pair[1];
            }
        }
        // Codes whose two forms agree pass through unchanged; "en" gives "eng".
        return iso3;
    }

    /**
     * The subtitle server's file hash: the file size plus the sum of the first and the last 64 KB
     * read as little-endian 64-bit words, as 16 hex digits. Null when the file cannot be read.
     */
    private static String computeHash(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long size = raf.length();
            // A file under 64 KB is read whole, twice. For a 10,000-byte file both sums read
            // 10,000 bytes from offset 0.
            int chunk = (int) Math.min(HASH_CHUNK_SIZE, size);
            long head = sumChunk(raf, 0, chunk);
            // The last block starts 64 KB before the end, clamped to 0 for short files.
            long tail = sumChunk(raf, Math.max(size - HASH_CHUNK_SIZE, 0), chunk);
            // The sum wraps around past 64 bits, and %016x prints a negative long in two's
            // complement, so the result is always 16 digits.
            return String.format(Locale.US, "%016x", size + head + tail);
        } catch (Exception e) {
            Logger.error("SubtitleRequest", e);
            return null;
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    private static long sumChunk(RandomAccessFile raf, long offset, int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        // Trailing bytes that do not fill a whole 8-byte word are left out; of 10,003 bytes, the
        // last 3 are ignored.
        while (buffer.remaining() >= 8) {
            sum += buffer.getLong();
        }
        return sum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only the id counts, matching hashCode.
        return o instanceof SubtitleRequest && id.equals(((SubtitleRequest) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(mediaItem, flags);
        // The count goes first so the reader knows how many pairs follow.
        dest.writeInt(languages.size());
        for (Object item : languages) {
            Language language = (Language) item;
            dest.writeString(language.getCode());
            dest.writeString(language.getName());
        }
        dest.writeString(keyword);
        dest.writeString(source);
    }
}
