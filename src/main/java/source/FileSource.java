package source;

import android.net.Uri;

/**
 * The file a file operation works on.
 */
public interface FileSource {

    /**
     * The file's content Uri in the media store for the media type (0 music, any other value
     * video), or null when it has none.
     */
    Uri getUri(int mediaType);

    /**
     * The file's current path; a NamedFileSource's getNewPath gives where it goes.
     */
    String getPath();
}
