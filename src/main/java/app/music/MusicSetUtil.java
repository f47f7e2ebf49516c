/*
 * Builds the app's built-in MusicSet entries, each with a fixed id, a name from string resources
 * and a count of 0, and turns sets into display text and JSON. Count texts pair a number with a
 * plural word from resources and put the word first when the layout direction is right-to-left.
 * Every resource lookup goes through one shared ResourceHelper that takes Resources from the
 * application on first use. Several methods choose their text by set id: -4 adds an album count,
 * -5 an artist name, and -6 shows only a path's last segment.
 */
package app.music;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import directory.FolderInfo;
import app.stats.PlaylistStats;
import util.AppHolder;
import util.Logger;
import util.ObjectUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class MusicSetUtil {

    /**
     * Shared by every static method; it holds no Resources until a count text is first formatted.
     */
    private static final ResourceHelper resourceHelper = new ResourceHelper();


    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet createMostPlaySet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static String getTrackText(int count) {
        return formatTrackCount(count);
    }

    public static String getPlaylistSummary(PlaylistStats stats) {
        // The count comes first here whatever the layout direction: the playlist count and its
        // plural, then ", " and the song count with its plural.
        return stats.getPlaylistCount() + " " + resourceHelper.getQuantityText(R.plurals.plurals_playlist, stats.getPlaylistCount())
                + ", " + stats.getMusicCount() + " " + resourceHelper.getQuantityText(R.plurals.plurals_song, stats.getMusicCount());
    }

    public static String getFolderSummary(FolderInfo folderInfo) {
        int songCount = folderInfo.getMusicCount();
        // A folder with songs shows only its song count; otherwise it shows its item count, e.g. 0
        // songs and 3 items gives "3 " plus the item plural, with the order reversed for
        // right-to-left.
        if (songCount > 0) {
            return formatSongCount(songCount);
        }
        int folderNumber = folderInfo.getItemCount();
        if (resourceHelper.isRtlLayout()) {
            return resourceHelper.getQuantityText(R.plurals.plurals_folder_item, folderNumber) + " " + folderNumber;
        }
        return folderNumber + " " + resourceHelper.getQuantityText(R.plurals.plurals_folder_item, folderNumber);
    }

    public static String getSetTitle(MusicSet playlist) {
        String countText = getTrackText(playlist.getMusicCount());

        // Set -4 shows album count then track count; set -5 with an artist shows artist and track
        // count, swapped for right-to-left; set -5 without an artist and every other set show the
        // track count only.
        if (playlist.getId() == -4) {
            return formatAlbumCount(playlist.getAlbumCount()) + " | " + countText;
        }
        if (playlist.getId() == -5 && playlist.getArtist() != null) {
            if (resourceHelper.isRtlLayout()) {
                return countText + " | " + playlist.getArtist();
            }
            return playlist.getArtist() + " | " + countText;
        }
        return countText;
    }

    public static String getSetPathName(MusicSet playlist) {
        if (playlist.getId() == -6) {
            // For set -6 the name holds a path and only its last segment is shown, e.g.
            // "/sdcard/Music/Rock" gives "Rock".
            return new File(playlist.getName()).getName();
        }
        return playlist.getName();
    }

    public static boolean isSpecialSet(MusicSet playlist) {
        return playlist.getId() == -5
                || playlist.getId() == -4
                || playlist.getId() == -8;
    }

    public static String formatAlbumCount(int count) {
        if (resourceHelper.isRtlLayout()) {
            return resourceHelper.getQuantityText(R.plurals.plurals_album, count) + " " + count;
        }
        return count + " " + resourceHelper.getQuantityText(R.plurals.plurals_album, count);
    }

    public static String formatSongCount(int count) {
        if (resourceHelper.isRtlLayout()) {
            return resourceHelper.getQuantityText(R.plurals.plurals_song, count) + " " + count;
        }
        return count + " " + resourceHelper.getQuantityText(R.plurals.plurals_song, count);
    }

    public static String formatTrackCount(int count) {
        if (resourceHelper.isRtlLayout()) {
            return resourceHelper.getQuantityText(R.plurals.plurals_track, count) + " " + count;
        }
        return count + " " + resourceHelper.getQuantityText(R.plurals.plurals_track, count);
    }

    public static boolean isNameChanged(String originalName, String newName) {
        int originalLength = ObjectUtils.length(originalName);
        int newLength = ObjectUtils.length(newName);
        // With an empty original only a non-empty new name counts as a change; otherwise any
        // difference by equals counts, including a null new name.
        if (originalLength == 0) {
            return newLength != 0;
        }
        return !originalName.equals(newName);
    }

    public static MusicSet musicSetFromJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Missing fields fall back to id 0, name "", null artist, description and album path,
            // and 0 for album id and counts. Input that is not a JSON object is logged and yields
            // null.
            MusicSet playlist = new MusicSet(jsonObject.optInt("id"));
            playlist.setName(jsonObject.optString("name", ""));
            playlist.setArtist(jsonObject.optString("artist", null));
            playlist.setDes(jsonObject.optString("des", null));
            playlist.setAlbumId(jsonObject.optLong("album_id", 0L));
            playlist.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            playlist.setMusicCount(jsonObject.optInt("music_count", 0));
            playlist.setAlbumCount(jsonObject.optInt("album_count", 0));
            return playlist;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    public static String musicSetToJson(MusicSet playlist) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put removes a key whose value is null, so null fields are left
            // out and musicSetFromJson restores them through its fallbacks, except a null name,
            // which comes back as "".
            jsonObject.put("id", playlist.getId());
            jsonObject.put("name", playlist.getName());
            jsonObject.put("artist", playlist.getArtist());
            jsonObject.put("des", playlist.getDes());
            jsonObject.put("album_id", playlist.getAlbumId());
            jsonObject.put("album_net_path", playlist.getAlbumNetPath());
            jsonObject.put("music_count", playlist.getMusicCount());
            jsonObject.put("album_count", playlist.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    private static class ResourceHelper {

        private Resources resources;

        /**
         * Fetched once from the application and reused by every later lookup.
         */
        private Resources getResources2() {
            if (resources == null) {
                resources = AppHolder.getInstance().getApplication().getResources();
            }
            return resources;
        }

        public String getQuantityText(int stringId, int quantity) {
            return getResources2().getQuantityString(stringId, quantity);
        }

        public boolean isRtlLayout() {
            Configuration configuration = getResources2().getConfiguration();
            // The configuration is read on each call rather than caching the direction.
            return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }
}
