package scanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import app.event.MusicListChangedEvent;
import app.event.MusicSetChangedEvent;
import app.music.MusicPreferences;
import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;
import util.AppHolder;
import util.FileUtils;
import util.IoUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the device's audio from MediaStore into the music library. A full scan leaves out what
 * the user's filters in {@link MusicPreferences} exclude (files below the size limit, songs
 * below the length limit, ringtones, notification and alarm sounds), keeps what the user changed
 * in the library, and drops tracks whose file is gone. When the library changed,
 * {@link MusicListChangedEvent} and {@link MusicSetChangedEvent} go to the player's listeners,
 * the screens and lists (AudioController.notifyListeners). While registered, a change in
 * MediaStore's audio starts a new scan.
 */
public class MusicScanner {
    private static final String TAG = "MusicScanner";
    /** Quiet time after a MediaStore change before the scan starts, so a burst makes one scan. */
    private static final long RESCAN_DELAY = 2000;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MusicScanner instance;

    private final AtomicBoolean scanQueued = new AtomicBoolean();
    /**
     * The main looper, so observer callbacks and the delayed rescan run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can cancel the pending rescan.
     */
    private final Runnable rescan = this::scan;
    private ContentObserver observer;

    private MusicScanner() {
    }

    public static MusicScanner getInstance() {
        if (instance == null) {
            synchronized (MusicScanner.class) {
                if (instance == null) {
                    instance = new MusicScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a full scan on the database thread; a scan asked for while one is waiting to start
     * is not queued twice.
     */
    public void scan() {
        // Only one task waits at a time. A request during a running scan is accepted, because the
        // flag is cleared as the task starts.
        if (!scanQueued.compareAndSet(false, true)) {
            return;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before scanning, so changes made during the scan still queue
                // another scan.
                scanQueued.set(false);
                scanNow();
            }
        });
    }

    /**
     * Runs a full scan on the calling thread (the database thread is meant) and returns how many
     * tracks were added, changed or dropped.
     */
    public int scanNow() {
        int changes = scanAll(AppHolder.getInstance().getApplication());
        // The events go out only when the library changed.
        if (changes > 0) {
            AudioController.getInstance().notifyListeners(new MusicListChangedEvent());
            AudioController.getInstance().notifyListeners(new MusicSetChangedEvent());
        }
        return changes;
    }

    /**
     * Reads the one track at a MediaStore content uri into the library, without the filters,
     * since the user chose that file, and returns it; null when the uri gives no audio. Blocks,
     * so it runs off the main thread.
     */
    public Music scanUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // No selection is passed, so the user's filters and folders do not apply to this file.
        List<ContentValues> rows = query(context, uri, null, null);
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        MusicDataManager manager = MusicDataManager.getInstance();
        // Only the list event is sent here; the full scan also sends MusicSetChangedEvent.
        if (manager.syncMusic(rows, false) > 0) {
            AudioController.getInstance().notifyListeners(new MusicListChangedEvent());
        }
        return manager.getMusic(rows.get(0).getAsInteger("_id"));
    }

    /**
     * Follows MediaStore's audio: each change starts a scan once changes stop for a moment.
     */
    public synchronized void register(Context context) {
        // A second register does nothing while an observer is in place.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Each change pushes the scan back. For example, ten changes 500 ms apart give one
                // scan 2 s after the last one.
                handler.removeCallbacks(rescan);
                handler.postDelayed(rescan, RESCAN_DELAY);
            }
        };
        try {
            // true also reports changes to the uris under this one.
            context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            Logger.error(TAG, e);
            // Reset, so a later register can try again.
            observer = null;
        }
    }

    public synchronized void unregister(Context context) {
        if (observer == null) {
            return;
        }
        // The pending rescan is cancelled so none starts after unregister. A scan already handed
        // to the database thread still runs.
        handler.removeCallbacks(rescan);
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    /**
     * The full scan: reads every audio row the filters let through and syncs the library with
     * them. A failed query changes nothing, so a missing provider never empties the library.
     *
     * @return how many tracks were added, changed or dropped
     */
    private int scanAll(Context context) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (preferences.isExcludeMusicBySize()) {
            selection.append("_size >= ?");
            // Arguments are added in the same order as their "?" placeholders.
            args.add(String.valueOf(preferences.getExcludeMusicSize()));
        }
        if (preferences.isExcludeMusicByDuration()) {
            append(selection, "duration >= ?");
            args.add(String.valueOf(preferences.getExcludeMusicDuration()));
        }
        if (preferences.isExcludeRingtone()) {
            append(selection, "is_ringtone = 0 AND is_notification = 0 AND is_alarm = 0");
        }
        List<String> folders = preferences.getScanFolders();
        if (!folders.isEmpty()) {
            // Only files under the chosen folders: the path begins with the folder and a "/".
            StringBuilder under = new StringBuilder();
            for (String folder : folders) {
                // Each folder uses two placeholders, the length and the compared prefix, so it
                // adds two arguments. The trailing "/" keeps "/a/Music" from matching
                // "/a/Music2/x.mp3".
                under.append(under.length() == 0 ? "(" : " OR ").append("substr(_data, 1, length(?)) = ?");
                args.add(folder + "/");
                args.add(folder + "/");
            }
            append(selection, under.append(")").toString());
        }
        // An empty selection is passed as null, which selects every audio row.
        List<ContentValues> rows = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                selection.length() == 0 ? null : selection.toString(), args.toArray(new String[0]));
        // A failed query returns 0 without syncing, so the library keeps its tracks.
        if (rows == null) {
            return 0;
        }
        return MusicDataManager.getInstance().syncMusic(rows, true);
    }

    private static void append(StringBuilder selection, String condition) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(condition);
    }

    /**
     * The audio rows of the uri as library rows (_id, path, title, artist, album, album_id,
     * genre, duration, size, date in ms, year, track), or null when the query failed. Rows
     * without a path are skipped; a missing title becomes the file name.
     */
    private static List<ContentValues> query(Context context, Uri uri, String selection, String[] args) {
        // The GENRE column is only queried on API 30 (R) and above.
        boolean withGenre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        List<String> projection = new ArrayList<>();
        projection.add(MediaStore.Audio.Media._ID);
        projection.add(MediaStore.Audio.Media.DATA);
        projection.add(MediaStore.Audio.Media.TITLE);
        projection.add(MediaStore.Audio.Media.ARTIST);
        projection.add(MediaStore.Audio.Media.ALBUM);
        projection.add(MediaStore.Audio.Media.ALBUM_ID);
        projection.add(MediaStore.Audio.Media.DURATION);
        projection.add(MediaStore.Audio.Media.SIZE);
        projection.add(MediaStore.Audio.Media.DATE_ADDED);
        projection.add(MediaStore.Audio.Media.YEAR);
        projection.add(MediaStore.Audio.Media.TRACK);
        if (withGenre) {
            projection.add(MediaStore.Audio.Media.GENRE);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection.toArray(new String[0]), selection, args, null);
            if (cursor == null) {
                return null;
            }
            List<ContentValues> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column indices follow the projection order; index 11 exists only when genre was
                // added.
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put("_id", cursor.getInt(0));
                row.put("path", path);
                String title = cursor.getString(2);
                row.put("title", TextUtils.isEmpty(title) ? FileUtils.getTitleFromPath(path) : title);
                row.put("artist", cursor.getString(3));
                row.put("album", cursor.getString(4));
                row.put("album_id", cursor.getLong(5));
                row.put("duration", cursor.getInt(6));
                row.put("size", cursor.getLong(7));
                // date_added is in seconds, the library keeps milliseconds.
                row.put("date", cursor.getLong(8) * 1000L);
                row.put("year", cursor.getInt(9));
                row.put("track", cursor.getInt(10));
                if (withGenre) {
                    row.put("genre", cursor.getString(11));
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early null return and failures.
            IoUtils.closeQuietly(cursor);
        }
    }
}
