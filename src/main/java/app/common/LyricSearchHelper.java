package app.common;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import http.HttpResult;

public abstract class LyricSearchHelper {

    /**
     * The arguments are ignored, and the method always returns an empty result.
     */
    public static HttpResult createLyricSearchInfo(String title, String artist, long duration) {
        return new HttpResult();
    }

    public static void startLyricNetSearch(BaseActivity activity, Music music, String keyword) {
        ActivityLrcNetSearch.start(activity, music, keyword);
    }
}
