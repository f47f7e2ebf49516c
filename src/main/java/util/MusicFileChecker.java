package util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks on files and colours: whether a path is a video the video player takes, where the app
 * keeps its own media and image files, and whether a colour counts as light.
 */
public final class MusicFileChecker {
    /**
     * Entries are lower case, matching the lowered extension in isSupported.
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "webm", "avi", "mov", "flv", "f4v", "wmv",
            "asf", "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "ogv", "rm", "rmvb", "divx"));

    private MusicFileChecker() {
    }

    /**
     * Whether the colour is light, i.e. dark text reads better on it than white text: its
     * perceived brightness (0.299 R + 0.587 G + 0.114 B) is at least half. Alpha is ignored.
     */
    public static boolean isLightColor(int color) {
        // Worked: grey 128 gives 0.502, light; grey 127 gives 0.498, dark; pure red gives 0.299,
        // dark.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness >= 0.5;
    }

    /**
     * Whether the path names a video file, judged by its extension.
     */
    public static boolean isSupported(String path) {
        String extension = FileUtils.getExtension(path, false);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // Locale.ROOT keeps lowering the same in every locale, such as for the Turkish 'I'.
        extension = extension.toLowerCase(Locale.ROOT);
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return true;
        }
        // Fallback for video extensions the set lacks; the system map decides.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Folder for media files the app makes itself, such as cropped album art.
     */
    public static String getMediaDir() {
        return getAppDir("media");
    }

    /**
     * Folder for images the user picked, copied in by the app.
     */
    public static String getImageDir() {
        return getAppDir("image");
    }

    /**
     * The path of the child folder of parent, created if it does not exist yet.
     */
    public static String getChildPath(String parent, String child) {
        File dir = new File(parent, child);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A folder in the app's own external files, or in its internal files while external
     * storage is not available; created if needed.
     */
    private static String getAppDir(String name) {
        Context context = AppHolder.getInstance().getContext();
        // Null while shared storage is unavailable; app-specific folders need no storage
        // permission.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
