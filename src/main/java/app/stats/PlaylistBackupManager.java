/*
 * Each backup is one JSON object written as playlists_<time>.json. It holds a time and a playlists
 * array whose entries carry an id, a name and a musics array of path, title and artist. readStats
 * accepts only files with that prefix and suffix and summarises each one for loadBackups. Each
 * PlaylistStats keeps the file path that restore later reopens. Every public method hands its work
 * to BackgroundTask and returns before that work is done. Errors are logged and never passed back
 * to the caller.
 */
package app.stats;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.player4.AudioController;
import event.PlaylistUpdateEvent;
import data.BackgroundTask;
import data.MusicDataManager;
import util.AppHolder;
import util.IoUtils;
import util.Logger;
import util.MainHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Saves the favourites and the user's playlists to JSON backup files in the app's "backup"
 * folder, lists the saved backups, and restores one: each playlist comes back under its name
 * (the favourites into set 1) with the tracks of the library found at the saved paths. The work
 * runs on the database thread.
 */
public class PlaylistBackupManager {
    private static final String TAG = "PlaylistBackupManager";
    /**
     * File names are PREFIX, the millisecond time and SUFFIX, e.g. playlists_123.json; readStats
     * checks both ends to recognise backups.
     */
    private static final String PREFIX = "playlists_";
    private static final String SUFFIX = ".json";
    private static final PlaylistBackupManager INSTANCE = new PlaylistBackupManager();

    /**
     * Told of the saved backups, newest first, on the main thread.
     */
    public interface BackupsCallback {
        void onBackupsLoaded(List<PlaylistStats> backups);
    }

    private PlaylistBackupManager() {
    }

    public static PlaylistBackupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null, as it does while
     * external storage is unavailable; backup and loadBackups both resolve the same "backup"
     * subfolder, so they see the same files.
     */
    private static File getBackupFolder(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "backup");
    }

    /**
     * Writes a new backup of the favourites and playlists.
     */
    public void backup() {
        final Context context = AppHolder.getInstance().getApplication();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same time goes into the JSON and into the file name, so two backups made
                    // in the same millisecond share one file name.
                    long time = System.currentTimeMillis();
                    JSONArray playlists = new JSONArray();
                    MusicDataManager manager = MusicDataManager.getInstance();
                    for (MusicSet set : manager.getPlaylists(true)) {
                        JSONArray musics = new JSONArray();
                        for (Music music : manager.getMusicList(set)) {
                            JSONObject item = new JSONObject();
                            // Only the path is read back by restore; title and artist are written
                            // to the file but nothing here reads them.
                            item.put("path", music.getPath());
                            item.put("title", music.getTitle());
                            item.put("artist", music.getArtist());
                            musics.put(item);
                        }
                        JSONObject playlist = new JSONObject();
                        // The id is kept so restore can send the favourites, id 1, back to set 1
                        // instead of matching them by name.
                        playlist.put("id", set.getId());
                        playlist.put("name", set.getName());
                        playlist.put("musics", musics);
                        playlists.put(playlist);
                    }
                    JSONObject backup = new JSONObject();
                    backup.put("time", time);
                    backup.put("playlists", playlists);
                    File folder = getBackupFolder(context);
                    // mkdirs does nothing when the folder already exists.
                    folder.mkdirs();
                    IoUtils.writeString(backup.toString(), new File(folder, PREFIX + time + SUFFIX), false);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }

    /**
     * Reads the saved backups and hands them, newest first, to the callback on the main thread.
     */
    public void loadBackups(final BackupsCallback callback) {
        final Context context = AppHolder.getInstance().getApplication();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<PlaylistStats> backups = new ArrayList<>();
                // listFiles returns null while the folder does not exist or cannot be read; the
                // callback then gets an empty list.
                File[] files = getBackupFolder(context).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Foreign files and unparseable files come back as null and are left out.
                        PlaylistStats stats = readStats(file);
                        if (stats != null) {
                            backups.add(stats);
                        }
                    }
                }
                Collections.sort(backups, new Comparator<PlaylistStats>() {
                    @Override
                    public int compare(PlaylistStats a, PlaylistStats b) {
                        // Descending by the time inside each backup: b is compared before a, so a
                        // backup at 200 comes before one at 100.
                        return Long.compare(b.getTime(), a.getTime());
                    }
                });
                // The list is complete before it is posted, so the callback on the main thread
                // never sees it change.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBackupsLoaded(backups);
                    }
                });
            }
        });
    }

    /**
     * Brings back the playlists of the backup: a playlist of the same name takes the saved
     * tracks it lacks, a missing one is made again. Tracks no longer in the library are skipped.
     */
    public void restore(Context context, final PlaylistStats stats) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // stats is expected to come from loadBackups, so its path names a backup file.
                    JSONObject backup = new JSONObject(IoUtils.readString(new File(stats.getPath())));
                    JSONArray playlists = backup.getJSONArray("playlists");
                    MusicDataManager manager = MusicDataManager.getInstance();
                    // existing is read once and then grows with each created playlist, so a later
                    // saved playlist with the same name can find the one just made.
                    List<MusicSet> existing = manager.getPlaylists(true);
                    for (int i = 0; i < playlists.length(); i++) {
                        JSONObject playlist = playlists.getJSONObject(i);
                        List<Music> musics = new ArrayList<>();
                        JSONArray items = playlist.getJSONArray("musics");
                        for (int j = 0; j < items.length(); j++) {
                            // Tracks are matched only by file path; a path no longer in the
                            // library gives -1 and is dropped, so a playlist can come back
                            // shorter, or empty.
                            int id = manager.getMusicIdByPath(items.getJSONObject(j).optString("path"));
                            if (id != -1) {
                                musics.add(new Music(id));
                            }
                        }
                        // Saved id 1 always goes to set 1, whatever its name; any other playlist
                        // is matched only against sets with an id above 1, so a user playlist can
                        // never land in set 1.
                        MusicSet target = playlist.optInt("id") == 1
                                ? new MusicSet(1) : findByName(existing, playlist.optString("name"));
                        if (target == null) {
                            target = manager.createPlaylist(playlist.optString("name"));
                            existing.add(target);
                        }
                        manager.addToPlaylist(musics, target);
                    }
                    // Listeners are told once, after all playlists; if one playlist throws, the
                    // loop stops, the earlier ones stay restored and no event is sent.
                    AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }

    private static MusicSet findByName(List<MusicSet> sets, String name) {
        for (MusicSet set : sets) {
            // The first match in list order wins, and names must be equal exactly, case included.
            if (set.getId() > 1 && name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /**
     * The summary of a backup file, or null when it is not one.
     */
    private static PlaylistStats readStats(File file) {
        // The name and type checks come first, so only files named playlists_*.json are parsed; a
        // folder or any other file gives null without logging.
        if (!file.isFile() || !file.getName().startsWith(PREFIX) || !file.getName().endsWith(SUFFIX)) {
            return null;
        }
        try {
            JSONObject backup = new JSONObject(IoUtils.readString(file));
            JSONArray playlists = backup.getJSONArray("playlists");
            int musicCount = 0;
            for (int i = 0; i < playlists.length(); i++) {
                // musicCount sums the tracks of every playlist, so lists of 3 and 2 tracks give 5,
                // and a track in both counts twice.
                musicCount += playlists.getJSONObject(i).getJSONArray("musics").length();
            }
            // The name is the file name without .json, so playlists_123.json becomes
            // playlists_123.
            String name = file.getName().substring(0, file.getName().length() - SUFFIX.length());
            // The time comes from the JSON; a file without it falls back to the file's
            // modification time.
            return new PlaylistStats(file.getAbsolutePath(), name, backup.optLong("time", file.lastModified()),
                    playlists.length(), musicCount);
        } catch (Exception e) {
            // A file with the right name but broken or incomplete JSON is logged and left out of
            // the list.
            Logger.error(TAG, e);
            return null;
        }
    }
}
