package lyricfile;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import util.FileUtils;

/**
 * Lyric files on disk: where a song's new lyric file goes, writing it, and finding the ".lrc"
 * files that match a song or that lie anywhere on the shared storage. Blocking; call off the main
 * thread.
 */
public final class LyricFiles {

    private static final String EXTENSION = ".lrc";

    private LyricFiles() {
    }

    /**
     * The path of a lyric file called name (plus ".lrc") in the song's folder. Characters a file
     * name cannot hold become '_'; an empty name falls back to the song's file name.
     */
    public static String getLyricPath(Music music, String name) {
        if (TextUtils.isEmpty(name)) {
            name = FileUtils.getTitleFromPath(music.getPath());
        }
        // The characters \ / : * ? " < > | each become '_', and the result is trimmed. "AC/DC:
        // Live" gives "AC_DC_ Live.lrc".
        String fileName = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim() + EXTENSION;
        return new File(FileUtils.getParentPath(music.getPath()), fileName).getAbsolutePath();
    }

    /**
     * Writes the text as UTF-8 to path, replacing any file there and creating missing folders.
     * Returns false when the file cannot be written.
     */
    public static boolean saveLyricFile(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // An existing folder is fine. Returns false only when a missing folder cannot be made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file. The stream is closed even when the write
        // fails. The text must not be null.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The lyric files that fit the song: the one assigned to it, and those in its folder whose name
     * holds the song's title or its file name.
     */
    public static List<LyricFile> findLyrics(Music music) {
        List<File> files = new ArrayList<>();
        String lyricPath = music.getLyricPath();
        // The assigned file is listed first, but only when it exists.
        if (!TextUtils.isEmpty(lyricPath) && new File(lyricPath).isFile()) {
            files.add(new File(lyricPath));
        }
        String title = lower(music.getTitle());
        String fileTitle = lower(FileUtils.getTitleFromPath(music.getPath()));
        // A song without a path gets no folder search.
        File[] children = music.getPath() == null ? null : new File(FileUtils.getParentPath(music.getPath())).listFiles();
        if (children != null) {
            for (File child : children) {
                // Lower-cased in Locale.ROOT, so matching ignores case in any locale. contains
                // lets "Song (live).lrc" match the title "song".
                String name = child.getName().toLowerCase(Locale.ROOT);
                // Skips the assigned file when it was already added from the lyric path.
                if (!child.isFile() || !name.endsWith(EXTENSION) || files.contains(child)) {
                    continue;
                }
                if ((title != null && name.contains(title)) || (fileTitle != null && name.contains(fileTitle))) {
                    files.add(child);
                }
            }
        }
        return toLyricFiles(files);
    }

    /**
     * Every ".lrc" file on the shared storage volumes, sorted by title. Hidden folders and the
     * apps' private "Android" folder are skipped.
     */
    public static List<LyricFile> scanLyrics(Context context) {
        List<File> files = new ArrayList<>();
        for (String root : FileUtils.getStoragePaths(context)) {
            scan(new File(root), files, true);
        }
        List<LyricFile> lyrics = toLyricFiles(files);
        // A null title sorts as "", ahead of all others.
        Collections.sort(lyrics, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
                a.getTitle() == null ? "" : a.getTitle(), b.getTitle() == null ? "" : b.getTitle()));
        return lyrics;
    }

    private static void scan(File dir, List<File> out, boolean root) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder, which is then skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Files and folders whose names begin with '.' are hidden under Unix rules and are
            // skipped.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                // Only the "Android" folder at the top of a volume is skipped. Deeper folders with
                // that name are scanned.
                if (!(root && "Android".equals(child.getName()))) {
                    scan(child, out, false);
                }
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
                out.add(child);
            }
        }
    }

    private static List<LyricFile> toLyricFiles(List<File> files) {
        List<LyricFile> lyrics = new ArrayList<>(files.size());
        for (File file : files) {
            LyricFile lyric = new LyricFile();
            lyric.setName(file.getName());
            lyric.setPath(file.getAbsolutePath());
            lyrics.add(lyric);
        }
        return lyrics;
    }

    private static String lower(String text) {
        return TextUtils.isEmpty(text) ? null : text.toLowerCase(Locale.ROOT);
    }
}
