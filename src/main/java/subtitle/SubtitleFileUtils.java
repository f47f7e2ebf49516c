package subtitle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db.DbAction;
import app.db.MediaDao;
import app.playback.VideoController;
import executor.BackgroundExecutor;
import util.MainHandler;

/**
 * Subtitle files of videos: the subtitle files beside a video (same base name), and the records
 * of a subtitle file that was renamed or deleted.
 */
public final class SubtitleFileUtils {

    /**
     * Extensions of subtitle files that follow their video when it is moved, renamed or deleted.
     */
    private static final String[] EXTENSIONS = {"srt", "ass", "ssa", "vtt", "ttml", "dfxp"};

    private SubtitleFileUtils() {
    }

    /**
     * The path without its extension ("/a/clip.mp4" gives "/a/clip").
     */
    public static String getBasePath(String path) {
        // A dot counts only if it follows the last separator by at least one character, so
        // "/a.b/clip" and "/a/.srt" come back whole, while "/a/clip.mp4" gives "/a/clip".
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        return dot > slash + 1 ? path.substring(0, dot) : path;
    }

    /**
     * The existing subtitle files beside the media file at mediaPath with its base name.
     */
    public static List<File> findSubtitles(String mediaPath) {
        List<File> files = new ArrayList<>();
        String base = getBasePath(mediaPath);
        // Only lower-case extensions are tried, and the list follows the order of EXTENSIONS.
        for (String extension : EXTENSIONS) {
            File file = new File(base + "." + extension);
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Records that the subtitle file at oldPath now lies at newPath, or was deleted when newPath
     * is null: videos that use it get the new path (or none) in the database and, for the video
     * playing, in memory, whose subtitle is then loaded again. The database work runs in the
     * background; onDone then runs on the main thread.
     */
    public static void applySubtitleChange(final String oldPath, final String newPath, final Runnable onDone) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.execute(new DbAction() {
                    @Override
                    public boolean needsTransaction() {
                        return false;
                    }

                    @Override
                    public Object run(SQLiteDatabase db) {
                        ContentValues values = new ContentValues();
                        if (newPath == null) {
                            values.putNull("lrc");
                        } else {
                            values.put("lrc", newPath);
                        }
                        // Every row whose lrc equals oldPath changes, so all videos sharing that
                        // subtitle file move together. A single update needs no transaction.
                        return db.update("mediatbl", values, "lrc = ?", new String[]{oldPath});
                    }
                });
                // The item in memory is read and changed only on the main thread. onDone runs even
                // when no row or playing item matched.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        MediaItem item = VideoController.getInstance().getCurrentItem();
                        // The oldPath null check keeps equals from throwing; the path is compared
                        // as a string, not as a file.
                        if (item != null && oldPath != null && oldPath.equals(item.getSubtitlePath())) {
                            item.setSubtitlePath(newPath);
                            SubtitleLoader.refresh(item);
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        });
    }
}
