package operation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import data.MediaTaskData;
import source.FileSource;
import subtitle.SubtitleFileUtils;
import util.IoUtils;
import util.Logger;

/**
 * One file operation of an {@link OperationTask}, done on a background thread. Moves, renames
 * and deletes of a media item's file (a {@link MediaTaskData}) take its subtitle files (same base
 * name) along; any other file source is worked on alone.
 */
public abstract class OperationItem {
    private static final String TAG = "OperationItem";

    private final FileSource data;

    protected OperationItem(FileSource data) {
        this.data = data;
    }

    public FileSource getData() {
        return data;
    }

    /**
     * Does the file work; called on a background thread.
     *
     * @return true on success
     */
    protected abstract boolean execute(Context context);

    /**
     * Whether the file is a media item's, whose subtitle files go with it.
     */
    boolean hasSubtitles() {
        return data instanceof MediaTaskData;
    }

    /**
     * Moves the file at oldPath to newPath, creating the new parent folder, and with withSubtitles
     * its subtitle files to the same base name beside it. An existing file at newPath is never
     * overwritten. With allowCopy a move the file system refuses (another volume) is done as a
     * copy and a delete.
     */
    static boolean moveWithSubtitles(String oldPath, String newPath, boolean allowCopy, boolean withSubtitles) {
        if (oldPath == null || newPath == null) {
            return false;
        }
        File src = new File(oldPath);
        File dst = new File(newPath);
        // A missing source or any existing target stops the move before anything changes, so
        // nothing is overwritten.
        if (!src.isFile() || dst.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        // An existing folder skips mkdirs; a folder that cannot be made fails the move.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        // The subtitles are listed from the old path before the media file moves.
        List<File> subtitles = withSubtitles ? SubtitleFileUtils.findSubtitles(oldPath) : new ArrayList<File>();
        if (!moveFile(src, dst, allowCopy)) {
            return false;
        }
        // Each subtitle keeps its name past the media base name: base "clip" is 4 characters, so
        // "clip.en.srt" keeps ".en.srt".
        int baseLength = new File(SubtitleFileUtils.getBasePath(oldPath)).getName().length();
        String newBase = SubtitleFileUtils.getBasePath(newPath);
        for (File subtitle : subtitles) {
            // The subtitle keeps its own extension: "/a/clip.srt" follows "/a/clip.mp4" to
            // "/b/new.srt".
            File target = new File(newBase + subtitle.getName().substring(baseLength));
            // A subtitle that cannot follow stays where it is; the media file has moved already.
            if (!target.exists()) {
                moveFile(subtitle, target, allowCopy);
            }
        }
        return true;
    }

    /**
     * Deletes the file at path and, with withSubtitles, its subtitle files.
     */
    static boolean deleteWithSubtitles(String path, boolean withSubtitles) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        List<File> subtitles = withSubtitles ? SubtitleFileUtils.findSubtitles(path) : new ArrayList<File>();
        // Subtitles are deleted only after the media file is, so a failed media delete leaves them
        // all.
        if (!file.isFile() || !file.delete()) {
            return false;
        }
        for (File subtitle : subtitles) {
            // A failed subtitle delete is ignored; the result reports the media file only.
            subtitle.delete();
        }
        return true;
    }

    private static boolean moveFile(File src, File dst, boolean allowCopy) {
        // renameTo works only within one file system. Across volumes it fails and the copy below
        // is tried.
        if (src.renameTo(dst)) {
            return true;
        }
        if (!allowCopy) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            IoUtils.copy(in, out);
        } catch (IOException e) {
            Logger.error(TAG, e);
            // The output is closed before the partial copy is deleted, and nulled so finally skips
            // it.
            IoUtils.closeQuietly(out);
            out = null;
            dst.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // The copy keeps the source's modified time, as a rename would.
        dst.setLastModified(src.lastModified());
        if (!src.delete()) {
            // Keep one copy only: the source stays, so the half-done move is undone.
            dst.delete();
            return false;
        }
        return true;
    }
}
