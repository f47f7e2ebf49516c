/*
 * Sort menu for the video folder list, built like the file sort menu but storing folder-specific
 * mode keys and reverse flag in SettingsManager. Each click saves the settings and posts a
 * ValueFilter event on MainThreadBus.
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

public class VideoFolderSortMenu extends PopupMenuBase {
    public VideoFolderSortMenu(BActivity activity) {
        super(activity, true);
    }

    /**
     * Writes the folder mode only when it is non-null, then always the reverse flag, then posts
     * the refresh event.
     */
    private static void applySort(String mode, boolean reverse) {
        if (mode != null) {
            SettingsManager.getInstance().setFolderSortMode(mode);
        }
        SettingsManager.getInstance().setFolderSortReverse(reverse);
        MainThreadBus.getInstance().post(ValueFilter.create(1, -1));
    }

    @Override
    protected int getPopupHeight(Context context) {
        return DensityUtil.dp2px(context, 44F);
    }

    @Override
    protected List buildItems() {
        // Only the name, date and amount keys can show a check mark; any other stored value leaves
        // all three unchecked.
        String mode = SettingsManager.getInstance().getFolderSortMode();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.createTitle(R.string.video_sort_by));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_name, "video_folder_name".equals(mode)));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_date, "video_folder_date".equals(mode)));
        items.add(PopupMenuItem.createCheckable(R.string.video_sort_amount, "video_folder_amount".equals(mode)));
        items.add(PopupMenuItem.create(R.string.video_sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        if (item.getTitleId() == R.string.video_sort_name) {
            // Each mode choice stores its folder key and clears reverse. For example, picking
            // amount while reversed leaves "video_folder_amount" with reverse false.
            applySort("video_folder_name", false);
        } else if (item.getTitleId() == R.string.video_sort_date) {
            applySort("video_folder_date", false);
        } else if (item.getTitleId() == R.string.video_sort_amount) {
            applySort("video_folder_amount", false);
        } else if (item.getTitleId() == R.string.video_sort_reverse_all) {
            // Toggles the stored folder reverse flag without changing the mode.
            applySort(null, !SettingsManager.getInstance().isFolderSortReverse());
        }

    }

}
