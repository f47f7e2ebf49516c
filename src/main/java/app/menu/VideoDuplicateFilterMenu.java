/*
 * Two-option popup that switches the hosting duplicate-filter screen in or out of edit mode.
 */
package app.menu;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;
import com.prisario.video.activity.VideoActivityFilterDuplicate;

import java.util.ArrayList;
import java.util.List;

import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

public class VideoDuplicateFilterMenu extends PopupMenuBase {
    public VideoDuplicateFilterMenu(BActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.video_duplicate_filter_1));
        items.add(PopupMenuItem.create(R.string.video_duplicate_filter_2));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        // The cast means this menu may only be shown from a VideoActivityFilterDuplicate; any
        // other host fails at this line.
        VideoActivityFilterDuplicate activity = (VideoActivityFilterDuplicate) this.activity;
        // The first option turns edit mode on; the second turns it off.
        activity.setEditMode(item.getTitleId() == R.string.video_duplicate_filter_1);
    }

}
