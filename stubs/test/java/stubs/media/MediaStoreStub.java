package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A stand-in for the device's media provider (MediaStore, authority "media"), which the host
 * lacks: tests and the start harness register it, the app never does (on a device the system's
 * provider answers).
 * <p>
 * It answers MediaStore's audio, video and file queries from the files under one folder: each audio
 * or video file is a row with the usual columns (_id, _data, _display_name, title, artist,
 * album, album_id, genre, duration, _size, date_added, date_modified, mime_type, is_music,
 * is_ringtone ..., width, height for video). The title is the file name without its extension,
 * the album the name of the folder holding the file and the artist "&lt;unknown&gt;", as the
 * device's scanner gives for untagged files, unless a WAV file's INFO chunk names them (INAM,
 * IART, IPRD, IGNR, ICRD, ITRK). The duration is read from the file where the format says it: the
 * WAV header, or the first MP3 frame's bitrate. A file under a folder named "Ringtones",
 * "Notifications" or "Alarms" is marked as such. Rows live in an in-memory SQLite table, so any
 * selection, sort and update the code makes works as on a device. A row's file opens through
 * openFile; a new audio, video or image item gets its file under the folder at its relative path.
 * <p>
 * {@link #install(File)} registers it for a folder; the start harness may name the folder with
 * the system property "stubs.media.root" instead.
 */
public class MediaStoreStub extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String ROOT_PROPERTY = "stubs.media.root";

    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "flac", "ogg", "oga", "opus", "m4a", "aac",
            "amr", "wma", "mid", "midi", "mka");
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts",
            "flv", "wmv", "mpg", "mpeg");

    private final File root;
    private SQLiteDatabase db;

    public MediaStoreStub() {
        String path = System.getProperty(ROOT_PROPERTY);
        root = path == null ? null : new File(path);
    }

    public MediaStoreStub(File root) {
        this.root = root;
    }

    /**
     * Registers a provider for the files under root as authority "media" and returns it.
     */
    public static MediaStoreStub install(File root) {
        MediaStoreStub provider = new MediaStoreStub(root);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                + "title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_artist TEXT, "
                + "composer TEXT, genre TEXT, genre_id INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER, "
                + "date_modified INTEGER, date_expires INTEGER, datetaken INTEGER, mime_type TEXT, media_type INTEGER, "
                + "is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, "
                + "is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0, "
                + "is_recording INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0, track INTEGER DEFAULT 0, "
                + "year INTEGER DEFAULT 0, bitrate INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, "
                + "resolution TEXT, orientation INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, "
                + "relative_path TEXT, volume_name TEXT DEFAULT 'external_primary')");
        rescan();
        return true;
    }

    /**
     * Reads the folder again: rows of files that are gone are dropped, new files get new ids,
     * known files keep theirs.
     */
    public synchronized void rescan() {
        if (root == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        collect(root, files);
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        Cursor cursor = db.rawQuery("SELECT _id, _data FROM files WHERE media_type IN (2, 3)", null);
        try {
            while (cursor.moveToNext()) {
                if (!paths.contains(cursor.getString(1))) {
                    db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
        for (File file : files) {
            ContentValues values = describe(file);
            String[] args = {file.getAbsolutePath()};
            if (db.update("files", values, "_data = ?", args) == 0) {
                db.insert("files", null, values);
            }
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(Uri.parse("content://media/external/audio/media"), null);
            context.getContentResolver().notifyChange(Uri.parse("content://media/external/video/media"), null);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (mediaType(child) != MEDIA_TYPE_NONE) {
                out.add(child);
            }
        }
    }

    private static int mediaType(File file) {
        String extension = extension(file.getName());
        if (AUDIO.contains(extension)) {
            return MEDIA_TYPE_AUDIO;
        }
        return VIDEO.contains(extension) ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_NONE;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * The row of one file, as the device's media scanner would write it.
     */
    private ContentValues describe(File file) {
        int type = mediaType(file);
        String extension = extension(file.getName());
        File parent = file.getParentFile();
        String folder = parent == null ? "" : parent.getName();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", baseName(file.getName()));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("media_type", type);
        values.put("mime_type", (type == MEDIA_TYPE_AUDIO ? "audio/" : "video/") + ("mp3".equals(extension) ? "mpeg" : extension));
        values.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder);
        values.put("relative_path", relativePath(file));
        values.put("artist", "<unknown>");
        values.put("album", folder);
        values.put("duration", 0);
        if (type == MEDIA_TYPE_AUDIO) {
            String lowerPath = file.getAbsolutePath().toLowerCase(Locale.ROOT);
            boolean ringtone = lowerPath.contains("/ringtones/");
            boolean notification = lowerPath.contains("/notifications/");
            boolean alarm = lowerPath.contains("/alarms/");
            values.put("is_ringtone", ringtone ? 1 : 0);
            values.put("is_notification", notification ? 1 : 0);
            values.put("is_alarm", alarm ? 1 : 0);
            values.put("is_music", ringtone || notification || alarm ? 0 : 1);
            if ("wav".equals(extension)) {
                readWav(file, values);
            } else if ("mp3".equals(extension)) {
                readMp3(file, values);
            }
        }
        values.put("artist_id", Math.abs(values.getAsString("artist").hashCode()));
        values.put("album_id", Math.abs((values.getAsString("album") + "\n" + folder).hashCode()));
        if (values.getAsString("genre") != null) {
            values.put("genre_id", Math.abs(values.getAsString("genre").hashCode()));
        }
        return values;
    }

    private String relativePath(File file) {
        File parent = file.getParentFile();
        if (root == null || parent == null) {
            return "";
        }
        String rootPath = root.getAbsolutePath();
        String parentPath = parent.getAbsolutePath();
        if (parentPath.equals(rootPath)) {
            return "";
        }
        return parentPath.startsWith(rootPath + File.separator)
                ? parentPath.substring(rootPath.length() + 1) + File.separator : parentPath + File.separator;
    }

    /**
     * Duration from the fmt chunk's byte rate and the data chunk's size; tags from a LIST INFO
     * chunk.
     */
    private static void readWav(File file, ContentValues values) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(ascii(header, 0, 4)) || !"WAVE".equals(ascii(header, 8, 4))) {
                return;
            }
            long byteRate = 0;
            long dataSize = -1;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = ascii(chunk, 0, 4);
                long size = littleEndian(chunk, 4, 4);
                long start = in.getFilePointer();
                if ("fmt ".equals(id) && size >= 16) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = littleEndian(fmt, 8, 4);
                    values.put("bitrate", byteRate * 8);
                } else if ("data".equals(id)) {
                    dataSize = Math.min(size, in.length() - start);
                } else if ("LIST".equals(id) && size >= 4) {
                    byte[] list = new byte[(int) Math.min(size, in.length() - start)];
                    in.readFully(list);
                    readInfo(list, values);
                }
                in.seek(start + size + (size & 1));
            }
            if (byteRate > 0 && dataSize >= 0) {
                values.put("duration", dataSize * 1000 / byteRate);
            }
        } catch (IOException e) {
            // An unreadable file keeps the values read so far.
        }
    }

    private static void readInfo(byte[] list, ContentValues values) {
        if (!"INFO".equals(ascii(list, 0, 4))) {
            return;
        }
        int offset = 4;
        while (offset + 8 <= list.length) {
            String id = ascii(list, offset, 4);
            int size = (int) littleEndian(list, offset + 4, 4);
            int start = offset + 8;
            if (start + size > list.length) {
                return;
            }
            String text = new String(list, start, size, StandardCharsets.UTF_8).replace("\u0000", "").trim();
            switch (id) {
                case "INAM":
                    values.put("title", text);
                    break;
                case "IART":
                    values.put("artist", text);
                    break;
                case "IPRD":
                    values.put("album", text);
                    break;
                case "IGNR":
                    values.put("genre", text);
                    break;
                case "ICRD":
                    values.put("year", parseLeadingInt(text));
                    break;
                case "ITRK":
                case "IPRT":
                    values.put("track", parseLeadingInt(text));
                    break;
                default:
                    break;
            }
            offset = start + size + (size & 1);
        }
    }

    /**
     * Duration from the bitrate of the first MPEG audio frame after any ID3v2 tag, as for a
     * constant-bitrate file.
     */
    private static void readMp3(File file, ContentValues values) {
        int[][] bitrates = {
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = 0;
            byte[] id3 = new byte[10];
            if (in.length() >= 10) {
                in.readFully(id3);
                if ("ID3".equals(ascii(id3, 0, 3))) {
                    start = 10 + ((id3[6] & 0x7f) << 21 | (id3[7] & 0x7f) << 14 | (id3[8] & 0x7f) << 7 | (id3[9] & 0x7f));
                }
            }
            in.seek(start);
            int previous = -1;
            long position = start;
            long limit = Math.min(in.length(), start + 64 * 1024);
            while (position < limit) {
                int current = in.read();
                if (current < 0) {
                    return;
                }
                if (previous == 0xff && (current & 0xe0) == 0xe0) {
                    int third = in.read();
                    boolean mpeg1 = (current & 0x18) == 0x18;
                    boolean layer3 = (current & 0x06) == 0x02;
                    int kbps = layer3 ? bitrates[mpeg1 ? 0 : 1][(third >> 4) & 0x0f] : 0;
                    if (kbps > 0) {
                        long audioBytes = in.length() - (position - 1);
                        values.put("bitrate", kbps * 1000);
                        values.put("duration", audioBytes * 8 / kbps);
                        return;
                    }
                }
                previous = current;
                position++;
            }
        } catch (IOException e) {
            // An unreadable file keeps no duration.
        }
    }

    private static int parseLeadingInt(String text) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, Math.min(end, 9)));
    }

    private static String ascii(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.US_ASCII);
    }

    private static long littleEndian(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * The rows a uri names: its media type, its volume, and the id at its end if any. Null for a
     * uri this stand-in does not serve.
     */
    private static String scope(Uri uri, List<String> args) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        String volume = segments.get(0);
        StringBuilder where = new StringBuilder();
        if ("internal".equals(volume)) {
            where.append("volume_name = 'internal'");
        } else {
            where.append("volume_name != 'internal'");
        }
        String kind = segments.get(1);
        int idIndex;
        if ("audio".equals(kind) && segments.size() >= 3 && "media".equals(segments.get(2))) {
            where.append(" AND media_type = ").append(MEDIA_TYPE_AUDIO);
            idIndex = 3;
        } else if ("video".equals(kind) && segments.size() >= 3 && "media".equals(segments.get(2))) {
            where.append(" AND media_type = ").append(MEDIA_TYPE_VIDEO);
            idIndex = 3;
        } else if ("images".equals(kind) && segments.size() >= 3 && "media".equals(segments.get(2))) {
            where.append(" AND media_type = ").append(MEDIA_TYPE_IMAGE);
            idIndex = 3;
        } else if ("file".equals(kind) || "files".equals(kind)) {
            idIndex = 2;
        } else {
            return null;
        }
        if (segments.size() > idIndex) {
            where.append(" AND _id = ?");
            args.add(segments.get(idIndex));
        }
        return where.toString();
    }

    private static String[] join(List<String> scopeArgs, String[] selectionArgs) {
        List<String> all = new ArrayList<>(scopeArgs);
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.toArray(new String[0]);
    }

    private static String where(String scope, String selection) {
        return selection == null || selection.trim().isEmpty() ? scope : scope + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String scope = scope(uri, args);
        if (scope == null) {
            return null;
        }
        Cursor cursor = db.query("files", projection, where(scope, selection), join(args, selectionArgs), null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<String> args = new ArrayList<>();
        String scope = scope(uri, args);
        if (scope == null || args.isEmpty()) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> args = new ArrayList<>();
        if (scope(uri, args) == null || !args.isEmpty()) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String kind = uri.getPathSegments().get(1);
        if (!row.containsKey("media_type")) {
            row.put("media_type", "audio".equals(kind) ? MEDIA_TYPE_AUDIO : "video".equals(kind) ? MEDIA_TYPE_VIDEO
                    : "images".equals(kind) ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_NONE);
        }
        // A new item without a file gets one under its relative path, as on a device.
        if (!row.containsKey("_data") && row.containsKey("_display_name") && root != null) {
            String relative = row.getAsString("relative_path");
            File dir = relative == null ? root : new File(root, relative);
            row.put("_data", new File(dir, row.getAsString("_display_name")).getAbsolutePath());
        }
        long id = db.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String scope = scope(uri, args);
        if (scope == null) {
            return 0;
        }
        int count = db.delete("files", where(scope, selection), join(args, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String scope = scope(uri, args);
        if (scope == null) {
            return 0;
        }
        int count = db.update("files", values, where(scope, selection), join(args, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Opens the file of the row the uri names. A file opened for writing is read into its row
     * again once it is closed, as the device's scanner does.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_id", "_data"}, null, null, null);
        String path = null;
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                path = cursor.getString(1);
            }
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("no file for " + uri);
        }
        File file = new File(path);
        int flags = ParcelFileDescriptor.parseMode(mode);
        if (flags == ParcelFileDescriptor.MODE_READ_ONLY) {
            return ParcelFileDescriptor.open(file, flags);
        }
        file.getParentFile().mkdirs();
        String[] row = {String.valueOf(id)};
        try {
            return ParcelFileDescriptor.open(file, flags, new Handler(Looper.getMainLooper()), e -> {
                synchronized (this) {
                    ContentValues values = mediaType(file) == MEDIA_TYPE_NONE ? new ContentValues() : describe(file);
                    values.put("_size", file.length());
                    db.update("files", values, "_id = ?", row);
                }
                notifyChange(uri);
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
