/*
 * Sort menu for the video file list. buildItems reads the stored sort mode from SettingsManager
 * and checks the matching entry. A click persists the new mode and reverse flag through applySort,
 * which then posts a ValueFilter event on MainThreadBus so listeners can refresh.
 */
package app.menu;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;

import settings.SettingsManager;

import util.DensityUtil;

import app.event.MainThreadBus;
import app.wrapper.ValueFilter;

import java.util.ArrayList;
import java.util.List;

import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

public class VideoFileSortMenu extends PopupMenuBase {
    public VideoFileSortMenu(BActivity activity) {
        super(activity, true);
    }

    /**
     * A null mode keeps the stored mode and changes only the reverse flag; the event is posted on
     * every call, whichever branch ran.
     */
    private static void applySort(String mode, boolean reverse) {
        if (mode != null) {
            SettingsManager.getInstance().setVideoSortMode(mode);
        }
        SettingsManager.getInstance().setVideoSortReverse(reverse);
        MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
    }

    @Override
    protected int getPopupHeight(Context context) {
        // Height is 44 dp converted to pixels for the current screen density.
        return DensityUtil.dp2px(context, 44F);
    }


    @Override
    protected List buildItems() {
        // The check marks come from the stored mode string. If it matches none of the four keys,
        // no entry is checked.
        String mode = SettingsManager.getInstance().getVideoSortMode();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.createTitle(R.string.video_sort_by));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_size, "video_size".equals(mode)));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_duration, "video_duration".equals(mode)));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_name, "video_name".equals(mode)));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_date, "video_date".equals(mode)));
        items.add(PopupMenuItem.create(R.string.video_sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        if (item.getTitleId() == R.string.video_sort_size) {
            // Choosing a mode always resets reverse to false. For example, with reverse on,
            // tapping size stores "video_size" and reverse false.
            applySort("video_size", false);
        } else if (item.getTitleId() == R.string.video_sort_duration) {
            applySort("video_duration", false);
        } else if (item.getTitleId() == R.string.video_sort_name) {
            applySort("video_name", false);
        } else if (item.getTitleId() == R.string.video_sort_date) {
            applySort("video_date", false);
        } else if (item.getTitleId() == R.string.video_sort_reverse_all) {
            // The reverse entry flips the current flag and leaves the mode untouched.
            applySort(null, !SettingsManager.getInstance().isVideoSortReverse());
        }
    }

}
