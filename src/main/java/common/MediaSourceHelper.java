package common;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.IOException;

import util.AppHolder;

/**
 * Points the platform media readers at the file of an item, whether its path is a file path or a
 * content uri.
 */
public final class MediaSourceHelper {

    private MediaSourceHelper() {
    }

    /**
     * Throws IllegalArgumentException when the file cannot be opened.
     */
    public static void setDataSource(MediaMetadataRetriever retriever, MediaItem item) {
        String path = item.getPath();
        // A content uri is opened with a context. Any other path, including null, is passed on as
        // a file path.
        if (isContentUri(path)) {
            retriever.setDataSource(getContext(), Uri.parse(path));
        } else {
            retriever.setDataSource(path);
        }
    }

    /**
     * Throws IOException when the extractor cannot open the file.
     */
    public static void setDataSource(MediaExtractor extractor, MediaItem item) throws IOException {
        String path = item.getPath();
        if (isContentUri(path)) {
            extractor.setDataSource(getContext(), Uri.parse(path), null);
        } else {
            extractor.setDataSource(path);
        }
    }

    private static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    private static Context getContext() {
        // The app-wide context is used, so no activity is needed.
        return AppHolder.getInstance().getContext();
    }
}
