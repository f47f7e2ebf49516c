package util;

import com.ezmusicplayer.demo.R;

/**
 * String resources the library views use.
 */
public final class Strings {
    /** Shown by SimpleWebView when a page fails to load. */
    public static final int loadFailed = R.string.load_failed;

    private Strings() {
    }
}
