/*
 * Lists the members of one duplicate group, one row per MediaItem, showing thumbnail, title, path,
 * modification date, size and a check box. The adapter does not own the selection. It only reads
 * the set given by its creator, so selection state is decided elsewhere and this class reflects
 * it. bindItem fills a whole row from the item, while onStateChanged updates only the check box of
 * the item already bound. Row backgrounds come from the theme through applyTheme.
 */
package app.duplicate;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.common.MediaMenuHelper;
import app.list.BaseListAdapter;
import helper.TimeFormatter;
import app.storage.VideoResources;

import image.ImageLoader;
import image.ImageRequest;

import app.storage.VideoPlayUtils;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import util.DateFormatUtils;
import util.DensityUtil;
import util.DrawableUtils;

import app.glide.ImageUtils;

import java.util.Set;

public class DuplicateMediaAdapter extends BaseListAdapter {
    /**
     * Set owned by the creator; membership is checked with contains, so it depends on the items'
     * equals and hashCode.
     */
    private final Set selectedItems;

    public DuplicateMediaAdapter(LayoutInflater inflater, Set selectedItems) {
        super(inflater);
        this.selectedItems = selectedItems;
    }

    private boolean isSelected(MediaItem item) {
        return selectedItems.contains(item);
    }

    @Override
    public MediaItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MediaItemViewHolder(this, inflater.inflate(R.layout.video_duplicate_media_item, viewGroup, false));
    }

    public static class MediaItemViewHolder extends BaseListAdapter.BaseViewHolder implements ItemClickHandler {
        private final AppCompatImageView preview;
        private final TextView nameView;
        private final TextView pathView;
        private final TextView dateView;
        private final TextView sizeView;
        private final AppCompatImageView checkBox;

        public MediaItemViewHolder(BaseListAdapter baseListAdapter, View view) {
            super(baseListAdapter, view);
            preview = view.findViewById(R.id.pre_img);
            nameView = view.findViewById(R.id.tv_video_name);
            pathView = view.findViewById(R.id.tv_video_path);
            dateView = view.findViewById(R.id.tv_video_date);
            sizeView = view.findViewById(R.id.tv_video_size);
            checkBox = view.findViewById(R.id.checkbox);
            ThemeManager.getInstance().applyTheme(itemView, this);

            // Preview corners are rounded with the small padding value only when it is positive;
            // zero or less leaves the image unrounded.
            int padding = MediaMenuHelper.getSmallPadding(view.getContext());
            if (padding > 0) {
                ImageUtils.setCornerRadius(preview, padding);
            }
        }

        @Override
        public void onStateChanged() {
            DuplicateMediaAdapter mediaAdapter = (DuplicateMediaAdapter) getAdapter();
            // Uses the holder's current item and updates only the check box, leaving the thumbnail
            // and text as they are.
            checkBox.setSelected(mediaAdapter.isSelected((MediaItem) item));
        }

        @Override
        public void bindData(Object data) {
            bindItem((MediaItem) data);
        }

        public void bindItem(MediaItem media) {
            ImageLoader.load(preview, new ImageRequest(media).placeholder(VideoResources.getDefaultThumbnail(false, false)));
            String name;
            // An empty title is shown as "unknown".
            if (TextUtils.isEmpty(media.getTitle())) {
                nameView.setText(R.string.video_unknown);
            } else {
                // A non-empty title is shown through VideoPlayUtils.getDisplayName, not as the raw
                // title.
                name = VideoPlayUtils.getDisplayName(media);
                nameView.setText(name);
            }
            pathView.setText(media.getPath());
            // The date comes from getDateModified and is formatted as year-month-day.
            dateView.setText(DateFormatUtils.format(media.getDateModified(), "yyyy-MM-dd"));
            // A size of zero or less counts as unknown; positive sizes go through
            // TimeFormatter.formatSize.
            if (media.getSize() > 0) {
                sizeView.setText(TimeFormatter.formatSize(sizeView.getContext(), media.getSize()));
            } else {
                sizeView.setText(R.string.video_unknown);
            }

            DuplicateMediaAdapter mediaAdapter = (DuplicateMediaAdapter) getAdapter();
            // The check box is set on every bind because a recycled holder would otherwise keep
            // the previous item's state.
            checkBox.setSelected(mediaAdapter.isSelected(media));
        }

        @Override
        public boolean applyTheme(Theme theme, Object obj, View view) {
            // Handles only the "itemBackground" tag. It sets a round selector with an 8dp radius
            // whose color depends on the light or dark theme, and returns true. Any other tag
            // returns false so that it is left to other handling.
            if ("itemBackground".equals(obj)) {

                int color = theme.isLightTheme() ? 0x26000000 : 0x33ffffff;
                Drawable item = DrawableUtils.createRoundSelector(0, color, DensityUtil.dp2px(view.getContext(), 8.0F));
                view.setBackground(item);
                return true;
            }
            return false;
        }
    }
}
