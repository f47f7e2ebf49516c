/*
 * Static helpers that convert dp sizes to pixels and open popup menus anchored at a view. Each
 * show method builds a new menu object from its arguments and shows it at that view, keeping no
 * reference.
 */
package app.common;

import android.content.Context;
import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import app.menu.MediaSetMenu;
import app.menu.VideoFileSortMenu;
import app.menu.VideoFolderSortMenu;
import app.menu.VideoItemMenu;

import util.DensityUtil;

import java.util.List;

public abstract class MediaMenuHelper {

    public static int getSmallPadding(Context context) {
        // A fixed 4 dp, converted to pixels by DensityUtil for the given context.
        return DensityUtil.dp2px(context, 4.0F);
    }

    public static int getItemPadding(BaseActivity baseActivity, int i) {
        // Only the value 7 gets padding, 8 dp converted to pixels; any other value, including 0 or
        // a negative one, gives 0.
        return i == 7 ? DensityUtil.dp2px(baseActivity, 8.0F) : 0;
    }

    public static void showSimpleMenu(BActivity baseActivity, View view) {
        new VideoFolderSortMenu(baseActivity).show(view);
    }

    public static void showDetailMenu(BActivity baseActivity, View view) {
        new VideoFileSortMenu(baseActivity).show(view);
    }

    public static void showMediaSetMenu(BaseActivity baseActivity, MediaSet mediaSet, View view) {
        new MediaSetMenu(baseActivity, mediaSet).show(view);
    }

    /**
     * The set, list, item and index are all handed to the item menu as they are.
     */
    public static void showMediaItemMenu(BaseActivity baseActivity, MediaSet mediaSet, List list, MediaItem mediaItem, int i, View view) {
        new VideoItemMenu(baseActivity, mediaSet, list, mediaItem, i).show(view);
    }
}
