package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.MusicPreferences;
import app.sort.SortComparator;
import util.AppHolder;
import util.FileUtils;
import util.IoUtils;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The music library: every read and write of tracks, sets (albums, artists, folders, genres,
 * playlists, favourites, the play queue), play counts and recent plays, sort orders, hidden
 * folders, the deleted bin, lyric paths and offsets and artwork goes through this singleton, over
 * {@link MusicDatabase}. Calls block on the database, so callers run them off the main thread.
 * <p>
 * Set ids follow {@link MusicSet}: 1 favourites and above 1 the user's playlists, kept as rows of
 * set_music like the play queue (-9); -1 all tracks, -2 recent play, -3 recent add, -4 artist,
 * -5 album, -6 folder, -8 genre, -11 most played, -14 hidden, -15 deleted, -16 the whole folder
 * tree. A track shows in the lists when its state is 1 and neither it nor its folder is hidden.
 */
public class MusicDataManager {
    private static final String TAG = "MusicDataManager";
    /** How many of the newest tracks the recent-add set holds. */
    private static final int RECENT_ADD_LIMIT = 100;
    /** How many plays are kept for the recent-play set. */
    private static final int PLAY_RECORD_LIMIT = 1000;

    /**
     * The column order is read by index in readMusic: 17 is the favourite flag (a row in set 1)
     * and 18 the hidden flag. Reordering columns here means changing readMusic too.
     */
    private static final String MUSIC_COLUMNS = "m._id, m.title, m.artist, m.album, m.genre, m.path, "
            + "m.duration, m.size, m.date, m.artwork, m.lyric_path, m.lyric_offset, m.bitrate, "
            + "m.sample_rate, m.play_count, m.state, m.state_time, "
            + "EXISTS (SELECT 1 FROM set_music f WHERE f.set_id = 1 AND f.music_id = m._id), "
            + "(m.hidden != 0 OR IFNULL(m.folder, '') IN (SELECT path FROM hidden_folder))";
    /**
     * The same expression appears as the last column of MUSIC_COLUMNS, and the two must stay
     * alike. A null folder compares as '', so the hidden folder '' also hides tracks without a
     * folder.
     */
    private static final String HIDDEN = "(m.hidden != 0 OR IFNULL(m.folder, '') IN (SELECT path FROM hidden_folder))";
    private static final String VISIBLE = "m.state = 1 AND NOT " + HIDDEN;

    private static volatile MusicDataManager instance;

    private final MusicDatabase database;

    private MusicDataManager(Context context) {
        database = new MusicDatabase(context);
    }

    public static MusicDataManager getInstance() {
        // Double-checked locking; it relies on instance being volatile so no half-built object is
        // seen.
        if (instance == null) {
            synchronized (MusicDataManager.class) {
                if (instance == null) {
                    instance = new MusicDataManager(AppHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Reads also use the writable database, so reads and writes share one connection.
     */
    SQLiteDatabase getDatabase() {
        return database.getWritableDatabase();
    }

    // ---------------------------------------------------------------- tracks of a set

    /**
     * The tracks of the set, in the order its screen shows them: playlists, favourites and the
     * queue in their stored order, recent play newest first, most played by count, the deleted
     * bin by deletion time, the other sets by the sort style chosen for them.
     */
    public ArrayList<Music> getMusicList(MusicSet set) {
        int id = set.getId();
        switch (id) {
            case -1:
                return queryMusic(null, VISIBLE, null, sortOrder(id));
            case -2:
                // Grouping by track with MAX(time) lists each track once, at its latest play,
                // however often it was played.
                return queryMusic("JOIN (SELECT music_id, MAX(time) AS last FROM play_record GROUP BY music_id) r ON r.music_id = m._id",
                        VISIBLE, null, "r.last DESC");
            case -3:
                // The inner query picks the 100 newest tracks with state 1, hidden ones included;
                // ties on date go to the higher id. VISIBLE then drops hidden ones, so the set can
                // hold fewer than 100.
                return queryMusic(null, VISIBLE + " AND m._id IN (SELECT _id FROM music WHERE state = 1 ORDER BY date DESC, _id DESC LIMIT "
                        + RECENT_ADD_LIMIT + ")", null, sortOrder(id));
            case -4:
            case -5:
            case -6:
            case -8:
                return queryMusic(null, VISIBLE + " AND " + groupColumn(id) + " = ?",
                        new String[]{groupName(set)}, sortOrder(id));
            case -9:
                // The queue checks only state, so hidden tracks stay in it.
                return queryMusic("JOIN set_music s ON s.music_id = m._id AND s.set_id = -9",
                        "m.state = 1", null, "s.sort, s.date");
            case -11:
                return queryMusic(null, VISIBLE + " AND m.play_count > 0", null,
                        "m.play_count DESC, m.title COLLATE NOCASE");
            case -14:
                return queryMusic(null, "m.state = 1 AND " + HIDDEN, null, sortOrder(id));
            case -15:
                return queryMusic(null, "m.state = 0", null, "m.state_time DESC");
            case -16:
                return queryMusic(null, "m.state != 2", null, "m.path COLLATE NOCASE");
            default:
                if (id > 0) {
                    // The playlist id is bound as the join's argument.
                    return queryMusic("JOIN set_music s ON s.music_id = m._id AND s.set_id = ?",
                            VISIBLE, new String[]{String.valueOf(id)}, "s.sort, s.date");
                }
                // An unknown non-positive id gives an empty list.
                return new ArrayList<>();
        }
    }

    /**
     * The tracks of the set in the order of the sort style chosen for it, also for playlists and
     * the queue, whose stored order getMusicList follows.
     */
    public ArrayList<Music> getSortedMusicList(MusicSet set) {
        int id = set.getId();
        // The queue is passed as the argument "-9", the same value the join in getMusicList writes
        // in.
        if (id > 0 || id == -9) {
            return queryMusic("JOIN set_music s ON s.music_id = m._id AND s.set_id = ?",
                    id == -9 ? "m.state = 1" : VISIBLE, new String[]{String.valueOf(id)}, sortOrder(id));
        }
        return getMusicList(set);
    }

    /**
     * The library id of the track at the path, or -1 when the library does not hold it.
     */
    public int getMusicIdByPath(String path) {
        Cursor cursor = null;
        try {
            // Rows with state 2 count as not held.
            cursor = getDatabase().rawQuery("SELECT _id FROM music WHERE path = ? AND state != 2",
                    new String[]{path});
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return -1;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * The track with the given id, whatever its state, or null.
     */
    public Music getMusic(int id) {
        ArrayList<Music> list = queryMusic(null, "m._id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- scan

    /**
     * Brings the library in line with tracks a scan read from the media store. Each row holds
     * _id, path and the media-store fields (title, artist, album, album_id, genre, duration,
     * size, date, year, track). A new track is added; a known one takes the new values, but keeps
     * its tags when the user edited them, and keeps its favourite, playlists, plays, hidden flag,
     * state, artwork and lyric. A file found under a new id keeps its old track's place in
     * playlists and plays. With complete, the rows are the whole scan: tracks it did not find,
     * and tracks whose file is gone, are dropped with their place in sets and plays.
     *
     * @return how many tracks were added, changed or dropped
     */
    public int syncMusic(List<ContentValues> rows, boolean complete) {
        SQLiteDatabase db = getDatabase();
        int changes = 0;
        // The whole sync is one transaction, so an exception leaves the library as it was.
        db.beginTransaction();
        try {
            Map<Integer, ContentValues> known = new HashMap<>();
            Map<String, Integer> idsByPath = new HashMap<>();
            // The whole music table is loaded into memory to compare against the scan.
            Cursor cursor = db.rawQuery("SELECT _id, path, title, artist, album, album_id, genre, duration, size, date, "
                    + "year, track, edited FROM music", null);
            try {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    known.put(cursor.getInt(0), values);
                    // If two rows share a path, the later one wins this map.
                    idsByPath.put(cursor.getString(1), cursor.getInt(0));
                }
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            Set<Integer> found = new HashSet<>();
            for (ContentValues row : rows) {
                int id = row.getAsInteger("_id");
                String path = row.getAsString("path");
                ContentValues values = new ContentValues(row);
                // The folder is derived from the path, and folder grouping and folder hiding use
                // it.
                values.put("folder", FileUtils.getParentPath(path));
                found.add(id);
                ContentValues old = known.get(id);
                if (old == null) {
                    Integer oldId = idsByPath.get(path);
                    // An old id already found in this scan under its own row is left alone, so a
                    // track is never moved onto another. After the move, known is re-keyed to the
                    // new id so the complete pass below does not drop it.
                    if (oldId != null && !found.contains(oldId)) {
                        moveMusicId(db, oldId, id);
                        old = known.remove(oldId);
                        known.put(id, old);
                    }
                }
                if (old == null) {
                    // REPLACE lets a row that clashes with the new one give way instead of failing
                    // the scan.
                    db.insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // Recorded so that a second row with the same id in this scan is compared
                    // rather than inserted again.
                    known.put(id, values);
                    changes++;
                    continue;
                }
                // Dropping the tag fields from values means the update below keeps the user's
                // tags.
                if (old.getAsInteger("edited") != null && old.getAsInteger("edited") != 0) {
                    values.remove("title");
                    values.remove("artist");
                    values.remove("album");
                    values.remove("genre");
                }
                // Only keys that old holds are compared. folder is not among them, so it never
                // counts as a change by itself; it follows path.
                if (isChanged(old, values)) {
                    db.update("music", values, "_id = ?", new String[]{String.valueOf(id)});
                    changes++;
                }
            }
            if (complete) {
                for (Map.Entry<Integer, ContentValues> entry : known.entrySet()) {
                    String path = entry.getValue().getAsString("path");
                    // Every known track's file is checked on disk, so a complete sync also drops
                    // tracks whose file vanished.
                    if (!found.contains(entry.getKey()) || path == null || !new File(path).exists()) {
                        String[] args = new String[]{String.valueOf(entry.getKey())};
                        db.delete("music", "_id = ?", args);
                        // Set and play rows go with the track, so no id is left dangling.
                        db.delete("set_music", "music_id = ?", args);
                        db.delete("play_record", "music_id = ?", args);
                        changes++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful rolls back every change above.
            IoUtils.endTransaction(db);
        }
        return changes;
    }

    /**
     * Whether a value of the new row differs from the stored one.
     */
    private static boolean isChanged(ContentValues old, ContentValues values) {
        for (String key : values.keySet()) {
            if (!old.containsKey(key)) {
                continue;
            }
            Object a = old.get(key);
            Object b = values.get(key);
            // Values are compared as strings, so the same number stored as Integer and as Long is
            // equal. Two nulls are equal too.
            if (!Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a track a new id, with its place in sets and plays.
     */
    private static void moveMusicId(SQLiteDatabase db, int oldId, int newId) {
        Object[] args = new Object[]{newId, oldId};
        // Any row already under the new id is deleted first, so the id change below cannot clash
        // with it.
        db.execSQL("DELETE FROM music WHERE _id = ?", new Object[]{newId});
        db.execSQL("UPDATE music SET _id = ? WHERE _id = ?", args);
        // OR REPLACE: where a row under the new id already exists, it is replaced instead of the
        // statement aborting.
        db.execSQL("UPDATE OR REPLACE set_music SET music_id = ? WHERE music_id = ?", args);
        db.execSQL("UPDATE play_record SET music_id = ? WHERE music_id = ?", args);
    }

    // ---------------------------------------------------------------- sets

    /**
     * The albums (-5), artists (-4), folders (-6) or genres (-8) of the visible tracks, each with
     * its track count and chosen artwork, in the order chosen for that kind. The list may be
     * changed by the caller.
     */
    public ArrayList<MusicSet> getMusicSetsByType(int type) {
        return querySets(type, null, null);
    }

    /**
     * The albums of the artist's visible tracks, for the artist screen.
     */
    public ArrayList<MusicSet> querySetsByName(String artist) {
        // A null artist is matched as the empty name, the same way groupColumn reads nulls.
        return querySets(-5, "IFNULL(m.artist, '') = ?", new String[]{artist == null ? "" : artist});
    }

    /**
     * The album, artist, folder or genre set of that name with its counts and artwork; a set with
     * no track left has a count of 0. Any other id gives the playlist or built-in set itself.
     */
    public MusicSet findMusicSet(int type, String name) {
        if (isGroupType(type)) {
            ArrayList<MusicSet> sets = querySets(type, groupColumn(type) + " = ?", new String[]{name == null ? "" : name});
            if (!sets.isEmpty()) {
                return sets.get(0);
            }
            MusicSet set = new MusicSet(type, name, 0);
            // A folder set's path is its name, the folder column value.
            if (type == -6) {
                set.setPath(name);
            }
            return set;
        }
        MusicSet set = new MusicSet(type, name, 0);
        // For a non-group id only the count and artwork are filled in; nothing is written.
        saveMusicSet(set);
        return set;
    }

    /**
     * The user's playlists in their chosen order, each with its track count and artwork; with
     * includeFavorite the favourites (set 1) come first.
     */
    public ArrayList<MusicSet> getPlaylists(boolean includeFavorite) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        // Playlist artwork rows all share set id 0 and are keyed by the playlist id as a string.
        Map<String, String> artworks = getSetArtworks(0);
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT p._id, p.name, p.sort, "
                    + "(SELECT COUNT(*) FROM set_music s JOIN music m ON m._id = s.music_id WHERE s.set_id = p._id AND "
                    + VISIBLE + ") FROM music_set p " + (includeFavorite ? "" : "WHERE p._id != 1 ")
                    + "ORDER BY p._id != 1, p.sort, p._id", null);
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(3));
                set.setOrder(cursor.getInt(2));
                set.setAlbumNetPath(artworks.get(String.valueOf(set.getId())));
                sets.add(set);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        SortComparator sorter = SortComparator.createSorter(2);
        if (sorter != null) {
            sorter.sortList(sets);
        }
        return sets;
    }

    /**
     * Brings the set's track count and artwork up to date from the library, for a built-in set
     * or a playlist; the favourites and playlists also get their stored name.
     */
    public void saveMusicSet(MusicSet set) {
        // The full track list is queried just to count it.
        set.setMusicCount(getMusicList(set).size());
        set.setAlbumNetPath(getSetArtwork(set.getId(), set.getName()));
        // Only user playlists (ids above 1) read their stored name and order back.
        if (set.getId() > 1) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("SELECT name, sort FROM music_set WHERE _id = ?",
                        new String[]{String.valueOf(set.getId())});
                if (cursor.moveToFirst()) {
                    set.setName(cursor.getString(0));
                    set.setOrder(cursor.getInt(1));
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * Whether the set still exists: a playlist that was not deleted, or an album, artist, folder
     * or genre that still has visible tracks. Built-in sets always exist.
     */
    public boolean hasMusicSet(MusicSet set) {
        int id = set.getId();
        if (id > 0) {
            return count("SELECT COUNT(*) FROM music_set WHERE _id = ?", String.valueOf(id)) > 0;
        }
        if (isGroupType(id)) {
            return count("SELECT COUNT(*) FROM music m WHERE " + VISIBLE + " AND " + groupColumn(id) + " = ?",
                    groupName(set)) > 0;
        }
        return true;
    }

    /**
     * A new empty playlist placed after the others.
     */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = getDatabase();
        // The new playlist takes the highest order plus one: 1 on an empty table. A failed query
        // also yields 1.
        int order = (int) count("SELECT IFNULL(MAX(sort), 0) + 1 FROM music_set");
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", order);
        values.put("date", System.currentTimeMillis());
        long id = db.insert("music_set", null, values);
        MusicSet set = new MusicSet((int) id, name, 0);
        set.setOrder(order);
        return set;
    }

    /**
     * Whether one of the user's playlists already has this name.
     */
    public boolean isPlaylistNameExists(String name) {
        // _id > 1 leaves out the favourites, whatever their name.
        return count("SELECT COUNT(*) FROM music_set WHERE _id > 1 AND name = ?", name) > 0;
    }

    /**
     * Renames a playlist; for an album, artist or genre rewrites that tag of its tracks, which
     * then count as edited so a later scan keeps the new name.
     */
    public void renameMusicSet(MusicSet set, String name) {
        int id = set.getId();
        // Only user playlists have a name row; the favourites (1) are not renamed here.
        if (id > 1) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            getDatabase().update("music_set", values, "_id = ?", new String[]{String.valueOf(id)});
        } else if (id == -4 || id == -5 || id == -8) {
            String column = id == -4 ? "artist" : id == -5 ? "album" : "genre";
            ContentValues values = new ContentValues();
            values.put(column, name);
            values.put("edited", 1);
            // Matching through IFNULL lets tracks without the tag be renamed from the empty group.
            // edited = 1 makes a later syncMusic keep the new tag.
            getDatabase().update("music", values, "IFNULL(" + column + ", '') = ?", new String[]{groupName(set)});
            moveSetArtwork(id, groupName(set), name);
        }
    }

    /**
     * Deletes a user playlist with its tracks list and artwork; other sets are not deleted.
     */
    public void deleteMusicSet(MusicSet set) {
        int id = set.getId();
        // The favourites (1) and built-in sets are never deleted.
        if (id <= 1) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        String[] args = new String[]{String.valueOf(id)};
        db.beginTransaction();
        try {
            db.delete("music_set", "_id = ?", args);
            db.delete("set_music", "set_id = ?", args);
            // A playlist's artwork row sits under set id 0, named by the playlist id.
            db.delete("set_artwork", "set_id = ? AND name = ?",
                    new String[]{String.valueOf(artworkSetId(id)), artworkName(id, null)});
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
    }

    public void deleteMusicSets(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deleteMusicSet(set);
        }
    }

    /**
     * Empties a playlist, the favourites or the queue; for recent play forgets the plays, for
     * most played resets the counts.
     */
    public void clearMusicSet(MusicSet set) {
        int id = set.getId();
        // Includes the favourites (1) and the queue.
        if (id > 0 || id == -9) {
            getDatabase().delete("set_music", "set_id = ?", new String[]{String.valueOf(id)});
        } else if (id == -2) {
            // Every play record is removed, not only those of visible tracks.
            getDatabase().delete("play_record", null, null);
        } else if (id == -11) {
            ContentValues values = new ContentValues();
            values.put("play_count", 0);
            // Resets the play count of every track in the library.
            getDatabase().update("music", values, null, null);
        }
    }

    /**
     * Stores the playlists' order as given by each set's order value.
     */
    public void updateSetsOrder(List<MusicSet> sets) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (MusicSet set : sets) {
                // Only playlists and the favourites are written; the order of other sets is
                // ignored.
                if (set.getId() > 0) {
                    values.put("sort", set.getOrder());
                    db.update("music_set", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
    }

    // ---------------------------------------------------------------- set contents

    /**
     * Adds the tracks the playlist (or favourites, or queue) does not hold yet at its end.
     *
     * @return whether any track was added
     */
    public boolean addToPlaylist(List<Music> musics, MusicSet set) {
        int id = set.getId();
        if (id <= 0 && id != -9) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        boolean added = false;
        db.beginTransaction();
        try {
            // Numbering continues after the current maximum. With a maximum of 7, three new tracks
            // get 8, 9 and 10. A track that is already there is ignored (insert returns -1) and
            // uses no number.
            long order = count("SELECT IFNULL(MAX(sort), 0) FROM set_music WHERE set_id = ?", String.valueOf(id));
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            for (Music music : musics) {
                // values is reused, and every key is overwritten on each pass.
                values.put("set_id", id);
                values.put("music_id", music.getId());
                values.put("sort", order + 1);
                values.put("date", now);
                if (db.insertWithOnConflict("set_music", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    order++;
                    added = true;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
        return added;
    }

    /**
     * Adds the tracks to each of the sets.
     *
     * @return whether any set got a track it did not hold
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            // |= does not short-circuit, so the tracks go to every set even after one reports an
            // addition.
            added |= addToPlaylist(musics, set);
        }
        return added;
    }

    public void removeFromMusicSet(List<Music> musics, int setId) {
        writeEach(musics, (db, music) -> db.delete("set_music", "set_id = ? AND music_id = ?",
                new String[]{String.valueOf(setId), String.valueOf(music.getId())}));
    }

    /**
     * Forgets the plays of the tracks, so they leave the recent-play set.
     */
    public void removeFromRecent(List<Music> musics) {
        writeEach(musics, (db, music) -> db.delete("play_record", "music_id = ?", new String[]{String.valueOf(music.getId())}));
    }

    /**
     * Resets the play counts of the tracks, so they leave the most-played set.
     */
    public void removeFromMostPlayed(List<Music> musics) {
        ContentValues values = new ContentValues();
        values.put("play_count", 0);
        writeEach(musics, (db, music) -> db.update("music", values, "_id = ?", new String[]{String.valueOf(music.getId())}));
    }

    /**
     * A change of the rows of one track.
     */
    private interface MusicRowWriter {
        void write(SQLiteDatabase db, Music music);
    }

    /**
     * Runs writer on each of the tracks, all in one transaction.
     */
    private void writeEach(List<Music> musics, MusicRowWriter writer) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                writer.write(db, music);
            }
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
    }

    /**
     * Stores the list's order as the set's order: a playlist or the favourites take it as their
     * track order (tracks the set does not hold are skipped), the queue (-9) becomes exactly the
     * list, and any other set keeps it as its custom order, the one the "sort" style shows.
     */
    public void saveSortOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            if (setId == -9) {
                // The queue is emptied and rebuilt from the list. A repeated track is ignored
                // after its first place.
                db.delete("set_music", "set_id = -9", null);
            }
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            // Orders start at 1.
            int order = 0;
            for (Music music : musics) {
                order++;
                String musicId = String.valueOf(music.getId());
                values.clear();
                if (setId == -9) {
                    values.put("set_id", setId);
                    values.put("music_id", music.getId());
                    values.put("sort", order);
                    values.put("date", now);
                    db.insertWithOnConflict("set_music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else if (setId > 0) {
                    values.put("sort", order);
                    // An update only touches rows the set already holds, so tracks outside it are
                    // skipped.
                    db.update("set_music", values, "set_id = ? AND music_id = ?", new String[]{String.valueOf(setId), musicId});
                } else {
                    // Every other set writes custom_order on the track row itself, so all such
                    // sets share one custom order.
                    values.put("custom_order", order);
                    db.update("music", values, "_id = ?", new String[]{musicId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
    }

    /**
     * Puts the set's tracks in a new random order and stores it as the set's order.
     *
     * @return false when the set holds no track
     */
    public boolean shuffleSet(int setId) {
        MusicSet set = new MusicSet(setId);
        // Sets other than playlists and the queue shuffle all visible tracks, because custom_order
        // is shared by the whole library.
        List<Music> musics = setId > 0 || setId == -9 ? getMusicList(set) : queryMusic(null, VISIBLE, null, null);
        if (musics.isEmpty()) {
            return false;
        }
        Collections.shuffle(musics);
        saveSortOrder(musics, setId);
        return true;
    }

    // ---------------------------------------------------------------- play counts

    public void increasePlayCount(int musicId) {
        getDatabase().execSQL("UPDATE music SET play_count = play_count + 1 WHERE _id = ?", new Object[]{musicId});
    }

    /**
     * Records a play for the recent-play set; only the latest plays are kept.
     */
    public void recordPlay(int musicId, long time, int duration) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("music_id", musicId);
        values.put("time", time);
        values.put("duration", duration);
        db.insert("play_record", null, values);
        // After each play, only the newest 1000 records are kept; ties on time keep the higher
        // _id.
        db.execSQL("DELETE FROM play_record WHERE _id NOT IN (SELECT _id FROM play_record ORDER BY time DESC, _id DESC LIMIT ?)",
                new Object[]{PLAY_RECORD_LIMIT});
    }

    // ---------------------------------------------------------------- track updates

    /**
     * Stores every field of the track the app keeps: tags, artwork, lyric path and offset,
     * bitrate and sample rate, play count and state. Changed tags mark the track as edited, so a
     * later scan keeps them.
     */
    public void updateMusic(Music music) {
        SQLiteDatabase db = getDatabase();
        String[] args = new String[]{String.valueOf(music.getId())};
        boolean edited = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT title, artist, album, genre FROM music WHERE _id = ?", args);
            if (cursor.moveToFirst()) {
                // Edits are found by comparing against the stored tags before they are
                // overwritten. The flag is only ever set here, never cleared.
                edited = !Objects.equals(cursor.getString(0), music.getTitle())
                        || !Objects.equals(cursor.getString(1), music.getArtist())
                        || !Objects.equals(cursor.getString(2), music.getAlbum())
                        || !Objects.equals(cursor.getString(3), music.getGenre());
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        values.put("artwork", music.getArtwork());
        values.put("lyric_path", music.getLyricPath());
        values.put("lyric_offset", music.getLyricOffset());
        values.put("bitrate", music.getBitrate());
        values.put("sample_rate", music.getSampleRate());
        values.put("play_count", music.getPlayCount());
        values.put("state", music.getState());
        values.put("state_time", music.getStateTime());
        if (edited) {
            values.put("edited", 1);
        }
        db.update("music", values, "_id = ?", args);
    }

    public void updateMusics(List<Music> musics) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        // updateMusic's reads and writes join this outer transaction, so the whole list is stored
        // together.
        try {
            for (Music music : musics) {
                updateMusic(music);
            }
            db.setTransactionSuccessful();
        } finally {
            IoUtils.endTransaction(db);
        }
    }

    public void updateLyricOffset(int musicId, int offset) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offset);
        getDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    /**
     * Hides the track from the lists, or shows it again; hidden tracks are listed in set -14.
     */
    public void setMusicHidden(Music music, boolean hidden) {
        ContentValues values = new ContentValues();
        values.put("hidden", hidden ? 1 : 0);
        getDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    /**
     * Hides a folder's tracks from the lists, or shows them again, the ones hidden one by one
     * included. The folder is the set's path, or its name for a folder set without one.
     */
    public void setFolderHidden(MusicSet set, boolean hidden) {
        // A set without a path falls back to its name, which for a folder set is the folder.
        String path = set.getPath() != null ? set.getPath() : set.getName();
        if (path == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            // Hiding a folder twice is ignored.
            db.insertWithOnConflict("hidden_folder", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.delete("hidden_folder", "path = ?", new String[]{path});
            ContentValues values = new ContentValues();
            values.put("hidden", 0);
            // Showing a folder also clears the hidden flag of its tracks that were hidden one by
            // one.
            db.update("music", values, "folder = ?", new String[]{path});
        }
    }

    public List<String> getHiddenFolders() {
        List<String> folders = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT path FROM hidden_folder ORDER BY path", null);
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return folders;
    }

    // ---------------------------------------------------------------- artwork

    public void updateMusicArtwork(Music music, String path) {
        ContentValues values = new ContentValues();
        values.put("artwork", path);
        getDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    /**
     * Stores the artwork chosen for the set; with applyAll every track of the set takes it too.
     */
    public void updateSetArtwork(MusicSet set, String path, boolean applyAll) {
        ContentValues values = new ContentValues();
        values.put("set_id", artworkSetId(set.getId()));
        values.put("name", artworkName(set.getId(), set.getName()));
        values.put("path", path);
        // REPLACE keeps a single artwork row per set id and name.
        getDatabase().insertWithOnConflict("set_artwork", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (applyAll) {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                // All tracks take the artwork in one transaction.
                for (Music music : getMusicList(set)) {
                    updateMusicArtwork(music, path);
                }
                db.setTransactionSuccessful();
            } finally {
                IoUtils.endTransaction(db);
            }
        }
    }

    /**
     * The artwork chosen for the set of that id and name, or null.
     */
    public String getSetArtwork(int setId, String name) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT path FROM set_artwork WHERE set_id = ? AND name = ?",
                    new String[]{String.valueOf(artworkSetId(setId)), artworkName(setId, name)});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Whether a track or a set still uses the artwork file.
     */
    public boolean isArtworkUsed(String path) {
        return count("SELECT (SELECT COUNT(*) FROM music WHERE artwork = ?) + (SELECT COUNT(*) FROM set_artwork WHERE path = ?)",
                path, path) > 0;
    }

    // ---------------------------------------------------------------- internals

    /**
     * Runs a SELECT of the track columns over "music m" plus the join, with values as arguments.
     */
    private ArrayList<Music> queryMusic(String join, String where, String[] args, String orderBy) {
        ArrayList<Music> list = new ArrayList<>();
        // args fill the placeholders of the join first, then those of the where clause.
        String sql = "SELECT " + MUSIC_COLUMNS + " FROM music m" + (join == null ? "" : " " + join)
                + (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY " + orderBy);
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(readMusic(cursor));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }

    private static Music readMusic(Cursor cursor) {
        Music music = new Music(cursor.getInt(0));
        music.setTitle(cursor.getString(1));
        music.setArtist(cursor.getString(2));
        music.setAlbum(cursor.getString(3));
        music.setGenre(cursor.getString(4));
        music.setPath(cursor.getString(5));
        music.setDuration(cursor.getInt(6));
        music.setSize(cursor.getLong(7));
        music.setDate(cursor.getLong(8));
        music.setArtwork(cursor.getString(9));
        music.setLyricPath(cursor.getString(10));
        music.setLyricOffset(cursor.getInt(11));
        music.setBitrate(cursor.getInt(12));
        music.setSampleRate(cursor.getInt(13));
        music.setPlayCount(cursor.getInt(14));
        music.setState(cursor.getInt(15));
        music.setStateTime(cursor.getLong(16));
        music.setFavorite(cursor.getInt(17) != 0);
        music.setHidden(cursor.getInt(18) != 0);
        return music;
    }

    /**
     * Groups the visible tracks (also filtered by the extra condition) by the kind's column.
     */
    private ArrayList<MusicSet> querySets(int type, String extraWhere, String[] args) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        if (!isGroupType(type)) {
            return sets;
        }
        String column = groupColumn(type);
        // MIN picks one value per group: an album's artist is the alphabetically first artist of
        // its tracks, and its year the earliest.
        String sql = "SELECT " + column + " AS name, COUNT(*) AS music_count, COUNT(DISTINCT IFNULL(m.album, '')) AS album_count, "
                + "MIN(m.artist), MIN(m.album_id), MAX(m.date) AS last_date, MIN(m.year) AS year, "
                + "(SELECT MIN(a.artist) FROM music a WHERE IFNULL(a.album, '') = " + column + ") AS album_artist "
                + "FROM music m WHERE " + VISIBLE + (extraWhere == null ? "" : " AND " + extraWhere)
                + " GROUP BY " + column + " ORDER BY " + setOrder(type);
        Map<String, String> artworks = getSetArtworks(type);
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                MusicSet set = new MusicSet(type, name, cursor.getInt(1));
                set.setAlbumCount(cursor.getInt(2));
                if (type == -5) {
                    set.setArtist(cursor.getString(3));
                    set.setAlbumId(cursor.getLong(4));
                } else if (type == -6) {
                    set.setPath(name);
                }
                set.setAlbumNetPath(artworks.get(name));
                sets.add(set);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        if (type == -6) {
            // Folders are re-sorted by their comparator, replacing the SQL name order.
            SortComparator sorter = SortComparator.createSorter(-6);
            if (sorter != null) {
                sorter.sortList(sets);
            }
        }
        return sets;
    }

    /**
     * ORDER BY for a list of sets, from the sort style chosen for albums, artists or genres; the
     * folders are sorted afterwards by their comparator.
     */
    private static String setOrder(int type) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style;
        boolean reverse;
        if (type == -5) {
            style = preferences.getAlbumSortStyle();
            reverse = preferences.isAlbumSortReverse();
        } else if (type == -4) {
            style = preferences.getArtistSortStyle();
            reverse = preferences.isArtistSortReverse();
        } else if (type == -8) {
            style = preferences.getString("genre_sort", "genres");
            reverse = preferences.getBoolean("genre_sort_reverse", false);
        } else {
            style = "name";
            reverse = false;
        }
        String key;
        String direction = reverse ? "DESC" : "ASC";
        // Counts and dates put the largest and newest first unless the order is reversed.
        String newestFirst = reverse ? "ASC" : "DESC";
        switch (style == null ? "" : style) {
            case "artist":
                // The "artist" style sorts albums by artist; for other kinds it falls back to the
                // set name.
                key = type == -5 ? "MIN(m.artist) COLLATE NOCASE " + direction + ", name COLLATE NOCASE"
                        : "name COLLATE NOCASE " + direction;
                break;
            case "year":
                key = "year " + direction + ", name COLLATE NOCASE";
                break;
            case "music_count":
                key = "music_count " + newestFirst + ", name COLLATE NOCASE";
                break;
            case "album_count":
                key = "album_count " + newestFirst + ", name COLLATE NOCASE";
                break;
            case "max(date)":
                key = "last_date " + newestFirst + ", name COLLATE NOCASE";
                break;
            default:
                key = "name COLLATE NOCASE " + direction;
                break;
        }
        return key;
    }

    /**
     * ORDER BY for the tracks of a set, from the sort style and reverse flag chosen for it. Add
     * time, size and duration put the newest, largest and longest first.
     */
    private static String sortOrder(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style = preferences.getSortStyle(setId);
        boolean reverse = preferences.isSortReverse(setId, false);
        String up = reverse ? "DESC" : "ASC";
        String down = reverse ? "ASC" : "DESC";
        String byTitle = "m.title COLLATE NOCASE";
        switch (style == null ? "" : style) {
            case "artist":
                return "m.artist COLLATE NOCASE " + up + ", " + byTitle;
            case "album":
                return "m.album COLLATE NOCASE " + up + ", m.track, " + byTitle;
            case "track":
                return "m.track " + up + ", " + byTitle;
            case "year":
                return "m.year " + up + ", " + byTitle;
            case "folder_path":
                return "m.path COLLATE NOCASE " + up;
            case "date":
                // Ties on date are broken by id in the same direction, so the higher id counts as
                // newer.
                return "m.date " + down + ", m._id " + down;
            case "size":
                return "m.size " + down + ", " + byTitle;
            case "duration":
                return "m.duration " + down + ", " + byTitle;
            case "sort":
                return "m.custom_order " + up + ", " + byTitle;
            default:
                return byTitle + " " + up;
        }
    }

    private static boolean isGroupType(int type) {
        return type == -4 || type == -5 || type == -6 || type == -8;
    }

    /**
     * The column a set kind groups tracks by; nulls read as the empty name.
     */
    private static String groupColumn(int type) {
        switch (type) {
            case -4:
                return "IFNULL(m.artist, '')";
            case -5:
                return "IFNULL(m.album, '')";
            case -6:
                return "IFNULL(m.folder, '')";
            default:
                return "IFNULL(m.genre, '')";
        }
    }

    /**
     * The value a grouped set matches: the folder path for a folder set, otherwise its name.
     */
    private static String groupName(MusicSet set) {
        String name = set.getId() == -6 && set.getPath() != null ? set.getPath() : set.getName();
        // A trailing slash is dropped, but not from the root "/". For example, "/sdcard/Music/"
        // becomes "/sdcard/Music".
        if (name != null && set.getId() == -6 && name.length() > 1 && name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name == null ? "" : name;
    }

    /**
     * Artwork rows of playlists share set id 0, told apart by the playlist id as name.
     */
    private static int artworkSetId(int setId) {
        // Example: playlist 7 is stored with set id 0 and name "7". Built-in and group sets keep
        // their own negative id.
        return setId > 0 ? 0 : setId;
    }

    private static String artworkName(int setId, String name) {
        if (setId > 0) {
            return String.valueOf(setId);
        }
        // Built-in sets that are not grouped all use the name "", so each has one artwork row.
        return isGroupType(setId) ? (name == null ? "" : name) : "";
    }

    private Map<String, String> getSetArtworks(int setId) {
        Map<String, String> artworks = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT name, path FROM set_artwork WHERE set_id = ?",
                    new String[]{String.valueOf(artworkSetId(setId))});
            while (cursor.moveToNext()) {
                artworks.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return artworks;
    }

    /**
     * Keeps a renamed album's, artist's or genre's artwork under its new name.
     */
    private void moveSetArtwork(int setId, String oldName, String newName) {
        if (TextUtils.isEmpty(newName) || newName.equals(oldName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // The raw id matches the stored set id, because the method is only called with -4, -5 or
        // -8. REPLACE overwrites any artwork already kept under the new name.
        getDatabase().updateWithOnConflict("set_artwork", values, "set_id = ? AND name = ?",
                new String[]{String.valueOf(setId), oldName}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The first column of the first row of the query, as a number; 0 when there is none.
     */
    private long count(String sql, String... args) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            // An empty result and a failed query both give 0, so callers cannot tell them apart.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }
}
