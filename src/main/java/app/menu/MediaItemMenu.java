/*
 * Popup menu for a list of media items, with two actions: share them all, or show info. The click
 * handler dismisses the popup first, then branches on the clicked item's title resource id.
 */
package app.menu;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog.MediaItemInfoDialog;
import app.dialog.MediaItemListInfoDialog;
import app.storage.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;

public class MediaItemMenu extends PopupMenuBase {
    /**
     * Items the actions apply to; the list is raw, so each element is cast to MediaItem only where
     * one is needed.
     */
    private List items;

    public MediaItemMenu(final BaseActivity activity, List items) {
        super(activity, true);
        this.items = items;
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.share));
        items.add(PopupMenuItem.create(R.string.video_video_info));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        popupWindow.dismiss();
        int id = item.getTitleId();
        if (id == R.string.share) {
            VideoHelper.shareMediaItems(activity, items);
        } else if (id == R.string.video_video_info) {
            // Exactly one item opens the single-item info dialog with that item's selected flag;
            // any other count opens the list dialog on a new ArrayList copy of the items.
            if (items.size() == 1) {
                MediaItem mediaItem = (MediaItem) items.get(0);
                MediaItemInfoDialog.newInstance(mediaItem, mediaItem.isSelected()).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                MediaItemListInfoDialog.newInstance(new ArrayList<>(items)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }
}
