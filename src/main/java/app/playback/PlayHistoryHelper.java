/*
 * Records playback history for media items. Database writes are wrapped in DbAction tasks that
 * MediaDao runs on a background executor, and after each write an event is posted on
 * MainThreadBus. Both record methods set currentItem. onPlayProgress reads it to count one play
 * when progress reaches three quarters of the duration, then clears it, so one recorded item adds
 * at most one to its count. recordPlayPosition also copies the resume position into a JSON list
 * kept in a file under the hide-file directory.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import app.db.DbAction;
import app.db.MediaDao;
import app.event.MainThreadBus;
import executor.BackgroundExecutor;
import app.wrapper.ValueFilter;

import util.FileUtils;
import util.IoUtils;
import util.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayHistoryHelper {

    /**
     * Set by both record methods and cleared by onPlayProgress once the play has been counted;
     * null before any record call.
     */
    private MediaItem currentItem;

    /**
     * Built once, when the class loads, from the external storage root; the .hide_video JSON file
     * sits in this directory.
     */
    public static final String HIDE_FILE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    /**
     * Writes an item's last play time, known media sizes and path-derived title to its mediatbl
     * row.
     */
    private static class UpdateMediaInfoTask implements DbAction {
        private MediaItem mediaItem;

        public UpdateMediaInfoTask(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        public boolean needsTransaction() {
            // Returns false, so MediaDao is told that this single update needs no transaction.
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            ContentValues contentValues = new ContentValues();
            // The item's last play time goes to play_time. Duration, width and height are only
            // written when positive, so an unknown value of zero leaves the stored column
            // unchanged.
            contentValues.put("play_time", mediaItem.getLastPlayTime());
            if (mediaItem.getDuration() > 0) {
                contentValues.put("duration", mediaItem.getDuration());
            }
            if (mediaItem.getWidth() > 0) {
                contentValues.put("width", mediaItem.getWidth());
            }
            if (mediaItem.getHeight() > 0) {
                contentValues.put("height", mediaItem.getHeight());
            }
            // The title is rewritten only when it differs from the title derived from the path.
            // The title must not be null here, or equals throws.
            if (!mediaItem.getTitle().equals(FileUtils.getTitleFromPath(mediaItem.getPath()))) {
                contentValues.put("title", FileUtils.getTitleFromPath(mediaItem.getPath()));
            }
            // The row is matched by the item's id.
            db.update("mediatbl", contentValues, "_id = ?", new String[]{String.valueOf(mediaItem.getId())});
            return true;
        }
    }

    /**
     * Stores the item's resume position in start_time. The constructor is private, so only the
     * enclosing class creates these tasks.
     */
    private static class UpdateStartTimeTask implements DbAction {
        private MediaItem mediaItem;

        @Override
        public boolean needsTransaction() {
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            // The resume position is in milliseconds, and recordPlayPosition sets it just before
            // this task runs.
            db.execSQL("update mediatbl set start_time = ? where _id = ?",
                    new String[]{String.valueOf(mediaItem.getResumePosition()), String.valueOf(mediaItem.getId())});
            return true;
        }

        private UpdateStartTimeTask(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }
    }

    /**
     * Adds one to the count column of the row with this id. An id that matches no row changes
     * nothing.
     */
    private static class IncrementPlayCountTask implements DbAction {
        private int mediaId;

        public IncrementPlayCountTask(int mediaId) {
            this.mediaId = mediaId;
        }

        @Override
        public boolean needsTransaction() {
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            db.execSQL("update mediatbl set count = count + 1 where _id = " + mediaId);
            return true;
        }
    }

    /**
     * Reads the JSON array from .hide_video and finds the first object whose path equals the
     * item's path; an object without a path is compared as "unknown". The match gets rememberTime
     * set to the resume position. The file is recreated and rewritten only when a match was found.
     * Any exception while reading, parsing or writing is caught and logged under MediaSafe.
     */
    public static void updateRememberTime(final MediaItem item) {
        File resolveInfo = new File(HIDE_FILE_DIR, ".hide_video");
        String json = IoUtils.readString(resolveInfo);
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject = null;
            int index = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                if (TextUtils.equals(jsonObject2.optString("path", "unknown"), item.getPath())) {
                    jsonObject = jsonArray.getJSONObject(i);
                    index = i;
                    jsonObject.put("rememberTime", item.getResumePosition());
                    break;
                }
            }
            if (jsonObject != null && index != -1) {
                jsonArray.put(index, jsonObject);
                File resolveInfo2 = new File(HIDE_FILE_DIR, ".hide_video");
                FileUtils.createFile(resolveInfo2.getAbsolutePath(), true);
                IoUtils.writeString(jsonArray.toString(), resolveInfo2, false);
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
    }

    /**
     * value and the duration are compared in the same unit. With a duration of 10, 10 * 3 / 4 is 7
     * by integer division, so a value of 7 or more counts the play.
     */
    public void onPlayProgress(int value) {
        if (currentItem != null && currentItem.isPlayable()) {
            // Counts as played once three quarters of the duration have passed
            if (value >= currentItem.getDuration() * 3 / 4) {
                final MediaItem item = currentItem;
                // Cleared before the work is queued, so later progress calls for the same item
                // don't count it again.
                currentItem = null;
                // Items without a positive id are skipped, but currentItem has still been cleared,
                // so they are never counted.
                if (item.getId() > 0) {
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            MediaDao.execute(new IncrementPlayCountTask(item.getId()));
                            // The event is posted on the same background thread after the
                            // increment has run, so listeners see the new count.
                            MainThreadBus.getInstance().post(ValueFilter.create(-1, -11));
                        }
                    });
                }
            }
        }
    }

    /**
     * The database write and the event run later on the executor. currentItem is set at once on
     * the calling thread, so progress counting can start before the write has finished. Null or
     * unplayable items are ignored and leave currentItem unchanged.
     */
    public void recordRecentPlay(final MediaItem item) {
        if (item != null && item.isPlayable()) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.enabled) {
                        Log.e("MostPlayHelper", "updateRecentPlay:" + item.getTitle() + " " + item.getLastPlayTime());
                    }
                    MediaDao.execute(new UpdateMediaInfoTask(item));
                    // The event carries the item's own type, whereas the position update posts a
                    // fixed type of 1.
                    MainThreadBus.getInstance().post(ValueFilter.create(item.getType(), -2));
                }
            });
            this.currentItem = item;
        }
    }

    public void recordPlayPosition(final MediaItem item, int i) {
        if (item != null && item.isPlayable()) {
            // Set on the shared item object before the task is queued, so the start_time update
            // and the JSON rememberTime both read this position.
            item.setResumePosition(i);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaDao.execute(new UpdateStartTimeTask(item));
                    updateRememberTime(item);
                    MainThreadBus.getInstance().post(ValueFilter.create(1, -2));
                }
            });
            this.currentItem = item;
        }
    }
}
