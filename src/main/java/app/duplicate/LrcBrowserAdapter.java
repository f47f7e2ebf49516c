/*
 * Lists FileItem entries one per row, each with an icon and its name. Directories get the icon
 * from VideoResources.getPlaylistIcon(-6) and every other entry gets getLrcOrSubtitleIcon(1), so
 * folders and files look different. Rows carry no selection state, so onStateChanged does nothing.
 */
package app.duplicate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import app.glide.ImageUtils;
import app.list.BaseListAdapter;
import app.storage.VideoResources;

import filebrowser.FileItem;

import skin.ThemeManager;

public class LrcBrowserAdapter extends BaseListAdapter {
    public LrcBrowserAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public LrcBrowserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LrcBrowserViewHolder(this, inflater.inflate(R.layout.video_lrc_browser_list_item, viewGroup, false));
    }

    public static class LrcBrowserViewHolder extends BaseListAdapter.BaseViewHolder {
        private final ImageView icon;
        private TextView titleView;

        public LrcBrowserViewHolder(BaseListAdapter baseListAdapter, View view) {
            super(baseListAdapter, view);
            icon = view.findViewById(R.id.lrc_browser_item_image);
            titleView = view.findViewById(R.id.lrc_browser_item_title);
            // The current theme is applied to the whole row once, when the holder is built.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onStateChanged() {
        }

        @Override
        public void bindData(Object data) {
            bindLrc((FileItem) data);
        }

        public void bindLrc(FileItem lrc) {
            // The icon is set through setImageResourceSafe, picked by isDirectory alone.
            ImageUtils.setImageResourceSafe(icon, lrc.isDirectory() ? VideoResources.getPlaylistIcon(-6) : VideoResources.getLrcOrSubtitleIcon(1));
            titleView.setText(lrc.getName());
        }
    }
}
