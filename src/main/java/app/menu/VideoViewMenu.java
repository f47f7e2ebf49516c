/*
 * Popup for choosing how videos are shown: as folders (view type 7) or as files (view type 4) in a
 * list, grid or full-title layout. buildItems reads both stored values each time it builds. A
 * click saves them to VideoPreferences and posts a VideoStyleEvent or LayoutChangeEvent on
 * MainThreadBus.
 */
package app.menu;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import app.event.MainThreadBus;
import app.storage.VideoPreferences;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;
import app.event.LayoutChangeEvent;
import style.VideoStyleEvent;

public class VideoViewMenu extends PopupMenuBase {
    /**
     * Cached in buildItems; only used to decide which entries to build and which to check.
     */
    int viewType;
    int layoutStyle;

    public VideoViewMenu(BActivity activity) {
        super(activity, true);
    }

    private void saveViewType(int type) {
        VideoPreferences.getInstance().setVideoViewType(type);
    }

    @Override
    protected List buildItems() {
        viewType = VideoPreferences.getInstance().getVideoViewType();
        layoutStyle = VideoPreferences.getInstance().getSubVideoViewType();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.createTitle(R.string.video_view_as));
        // In folder view the menu offers folder and file, with folder checked. Otherwise it offers
        // folder plus the three layouts, checked by stored layout 1 for list, 0 for grid or 2 for
        // full title.
        if (viewType == 7) {
            items.add(PopupMenuItem.createCheckable(R.string.video_view_folder, viewType == 7));
            items.add(PopupMenuItem.createCheckable(R.string.video_view_file, viewType == 4));
        } else {
            items.add(PopupMenuItem.createCheckable(R.string.video_view_folder, viewType == 7));
            items.add(PopupMenuItem.createCheckable(R.string.view_as_list, layoutStyle == 1));
            items.add(PopupMenuItem.createCheckable(R.string.view_as_grid, layoutStyle == 0));
            items.add(PopupMenuItem.createCheckable(R.string.view_as_full_title, layoutStyle == 2));
        }

        return items;

    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        if (item.getTitleId() == R.string.video_view_folder) {
            saveViewType(7);
            MainThreadBus.getInstance().post(new VideoStyleEvent(7));
        } else if (item.getTitleId() == R.string.video_view_file) {
            saveViewType(4);
            MainThreadBus.getInstance().post(new VideoStyleEvent(4));
        } else {
            // Starts at 1, so a click that matches none of the layout titles posts layout 1
            // without changing the stored layout.
            int newLayoutStyle = 1;
            if (item.getTitleId() == R.string.view_as_list) {
                newLayoutStyle = 1;
                VideoPreferences.getInstance().setSubVideoViewType(1);
            } else if (item.getTitleId() == R.string.view_as_grid) {
                newLayoutStyle = 0;
                VideoPreferences.getInstance().setSubVideoViewType(0);
            } else if (item.getTitleId() == R.string.view_as_full_title) {
                newLayoutStyle = 2;
                VideoPreferences.getInstance().setSubVideoViewType(2);
            }
            // Any layout choice also switches the view type to 4. For example, picking grid stores
            // layout 0 and type 4, then posts LayoutChangeEvent(1, 0).
            saveViewType(4);
            MainThreadBus.getInstance().post(new LayoutChangeEvent(1, newLayoutStyle));
        }


    }

}
