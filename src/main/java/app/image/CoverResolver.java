package app.image;

import com.ezmusicplayer.demo.R;

import util.FileUtils;

/**
 * Picks the default cover drawable shown for a set, a folder or a file row when there is no
 * artwork to load.
 */
public final class CoverResolver {

    private CoverResolver() {
    }

    /**
     * The default cover for a set id: each built-in kind has its own, user playlists share one.
     */
    public static int getDefaultCover(int setId) {
        // Any id not listed here, user playlists included, gets the playlist icon.
        switch (setId) {
            case 1:
                return R.drawable.icon_favourite;
            case -2:
                return R.drawable.icon_recent_play;
            case -3:
                return R.drawable.icon_recent_add;
            case -4:
                return R.drawable.vector_icon_artist;
            case -5:
                return R.drawable.vector_icon_album;
            case -6:
            // These three ids all show the plain folder icon.
            case -14:
            case -16:
                return R.drawable.vector_icon_folder;
            case -8:
                return R.drawable.vector_icon_genres;
            case -11:
                return R.drawable.icon_most_play;
            default:
                return R.drawable.vector_icon_playlist;
        }
    }

    /**
     * The default cover for the folder at path; folders outside the primary storage (an SD card)
     * get their own.
     */
    public static int resolveFolderCover(String path) {
        if (FileUtils.isOnExternalStorage(path)) {
            return R.drawable.vector_icon_folder_extra;
        }
        return R.drawable.vector_icon_folder;
    }

    /**
     * The icon of a row in a file list: a folder, or a file.
     */
    public static int getDefaultIcon(boolean isDirectory) {
        return isDirectory ? R.drawable.vector_icon_folder : R.drawable.vector_icon_music;
    }
}
