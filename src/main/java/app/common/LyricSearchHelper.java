/*
 * Static entry point that passes a track and a search keyword on to the online lyric-search
 * activity.
 */
package app.common;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

public abstract class LyricSearchHelper {

    public static void startLyricNetSearch(BaseActivity activity, Music music, String keyword) {
        ActivityLrcNetSearch.start(activity, music, keyword);
    }
}
