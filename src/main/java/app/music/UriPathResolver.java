package app.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import util.IoUtils;

/**
 * Turns a Uri handed to the app (share, open with) into a file path: the path itself for a file
 * Uri, the media store's data column for a content Uri.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    /**
     * Returns null when the Uri has no file path the app can read.
     */
    public static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, has no local path.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    // The column itself may hold null, which is returned as it is.
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // a provider without a data column gives no path
        } finally {
            // Runs on every exit, including the return inside the try.
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }
}
