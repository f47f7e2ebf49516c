/*
 * Picks drawable ids by whether the current theme is light, and builds the all-videos media set.
 * Each icon method asks ThemeManager for the theme on every call, so the results follow a theme
 * switch without caching.
 */
package app.storage;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaSet;

import skin.ThemeManager;

public abstract class VideoResources {

    public static MediaSet createAllVideosSet(Context context, int visibility) {
        // The set takes id -1 and the localized all-videos title, then the caller's visibility.
        MediaSet playlist = new MediaSet(-1, context.getString(R.string.video_player_queue_all_videos), 0);
        playlist.setVisibility(visibility);
        return playlist;
    }

    public static int getLrcOrSubtitleIcon(int type) {
        boolean day = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Type 0 selects the lyrics icon; any other value selects the subtitle icon, each in a day
        // or night form.
        if (type == 0) {
            if (day) {
                return R.drawable.video_vector_icon_lrc_day;
            }
            return R.drawable.video_vector_icon_lrc_night;
        } else if (day) {
            return R.drawable.video_vector_icon_subtitle_day;
        } else {
            return R.drawable.video_vector_icon_subtitle_night;
        }
    }

    public static int getPlaylistIcon(int setId) {
        boolean day = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Only set id -6 gets the folder icon; every other id, -1 included, gets the playlist
        // icon.
        if (setId != -6) {
            if (day) {
                return R.drawable.video_ic_playlist_day;
            }
            return R.drawable.video_ic_playlist_night;
        } else if (day) {
            return R.drawable.video_vector_icon_folder_day;
        } else {
            return R.drawable.video_vector_icon_folder_night;
        }
    }

    public static int getDefaultThumbnail(boolean unusedFlag, boolean isAudio) {
        boolean day = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // isAudio picks the album placeholder, otherwise the video frame placeholder, each in a
        // light-theme or dark-theme form.
        if (isAudio) {
            if (day) {
                return R.drawable.video_item_ablum_default_2;
            }
            return R.drawable.video_item_ablum_default;
        } else if (day) {
            return R.drawable.video_vector_video_default_frame_icon_2;
        } else {
            return R.drawable.video_vector_video_default_frame_icon;
        }
    }

}
