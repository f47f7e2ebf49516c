package subtitle;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import common.StorageDirs;
import util.AppHolder;
import util.FileUtils;
import util.Logger;

/**
 * Finds the subtitle files a media item can use (lyric files too for music). Call off the main
 * thread: the lists come from the file system and MediaStore. Each list is sorted by file name; a
 * file's priority is 0 for a lyric file and 1 for a subtitle file, which picks its icon.
 */
public final class LyricLoader {

    private static final Comparator<VideoSubtitleFile> BY_NAME = new Comparator<VideoSubtitleFile>() {
        @Override
        public int compare(VideoSubtitleFile a, VideoSubtitleFile b) {
            // String.valueOf turns a null name into "null", so sorting never throws on it.
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getFileName()), String.valueOf(b.getFileName()));
        }
    };

    private LyricLoader() {
    }

    /**
     * The files in the item's own folder and in the subtitle download folder, together with those
     * MediaStore knows, each file once.
     */
    public static List<VideoSubtitleFile> loadAll(MediaItem item) {
        // Only music items also look for .lrc files.
        Collection<String> extensions = LanguageFilter.getExtensions(item.isMusic());
        List<VideoSubtitleFile> files = new ArrayList<>();
        // An item without a path skips its own folder; the download folder is still searched.
        String parent = item.getPath() == null ? null : FileUtils.getParentPath(item.getPath());
        if (parent != null) {
            addFolder(files, new File(parent), extensions);
        }
        addFolder(files, new File(StorageDirs.ROOT, "Subtitles"), extensions);
        // add() drops any file the list already contains, going by VideoSubtitleFile.equals, so a
        // file found in a folder is kept once.
        for (VideoSubtitleFile file : query(AppHolder.getInstance().getContext(), extensions)) {
            add(files, file);
        }
        // Sorted last, so the order of the searches decides only which duplicate copy is kept.
        Collections.sort(files, BY_NAME);
        return files;
    }

    /**
     * The files MediaStore knows that have one of the item's extensions and still exist.
     */
    public static List<VideoSubtitleFile> loadFromMediaStore(Context context, MediaItem item) {
        List<VideoSubtitleFile> files = query(context, LanguageFilter.getExtensions(item.isMusic()));
        Collections.sort(files, BY_NAME);
        return files;
    }

    private static List<VideoSubtitleFile> query(Context context, Collection<String> extensions) {
        List<VideoSubtitleFile> files = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        String[] args = new String[extensions.size()];
        int i = 0;
        for (String extension : extensions) {
            if (i > 0) {
                selection.append(" OR ");
            }
            // For {".srt", ".lrc"} this builds "_data LIKE ? OR _data LIKE ?" with "%.srt" and
            // "%.lrc".
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            // The leading % matches any path ending in the extension; SQLite's LIKE ignores ASCII
            // case, so ".SRT" matches too.
            args[i++] = "%" + extension;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA}, selection.toString(), args, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // MediaStore can list files that are gone or are folders, so only existing files
                // are kept.
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    add(files, create(new File(path)));
                }
            }
        } catch (Exception e) {
            // A failed query is logged, and the files read before the failure are still returned.
            Logger.error("LyricLoader", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    private static void addFolder(List<VideoSubtitleFile> files, File folder, Collection<String> extensions) {
        File[] children = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The extension is lowercased to match the lower-case entries in extensions.
            if (child.isFile() && extensions.contains(getExtension(child))) {
                add(files, create(child));
            }
        }
    }

    private static void add(List<VideoSubtitleFile> files, VideoSubtitleFile file) {
        // contains() scans the list, so building a list of n files costs on the order of n²
        // comparisons.
        if (!files.contains(file)) {
            files.add(file);
        }
    }

    private static VideoSubtitleFile create(File file) {
        VideoSubtitleFile subtitleFile = new VideoSubtitleFile(file);
        // Priority 0 marks a lyric file and 1 a subtitle file.
        subtitleFile.setPriority(".lrc".equals(getExtension(file)) ? 0 : 1);
        return subtitleFile;
    }

    private static String getExtension(File file) {
        return FileUtils.getExtension(file.getName(), true).toLowerCase(Locale.ROOT);
    }
}
