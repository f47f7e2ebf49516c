/*
 * Rows bind a MusicSet's title, subtitle, cover and track count. Filtering and display both use
 * titleOf, so a search matches the text the row shows. The title is lower-cased before the
 * contains check, but the filter text is used as given, so it is expected in lower case.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import app.image.CoverLoader;
import app.image.CoverResolver;
import app.music.MusicSetUtil;
import skin.ThemeManager;

import java.io.File;

/**
 * A filterable list of music sets (folders, playlists); tapping a row tells the item click
 * listener. Folder sets (id -6) carry their path as name and show its last part as title.
 */
public class MusicSetAdapter extends FilterableAdapter {

    public MusicSetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public boolean matches(Object item, String filterText) {
        String title = titleOf((MusicSet) item);
        // A set whose name is null never matches a non-empty filter.
        return title != null && title.toLowerCase().contains(filterText);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetHolder(this, inflater.inflate(R.layout.fragment_album_folder_item, parent, false));
    }

    /**
     * For a folder set the name is a path, and only its last segment is kept:
     * "/storage/emulated/0/Music" gives "Music"; other sets return their name, which may be null.
     */
    static String titleOf(MusicSet set) {
        if (set.getId() == -6 && set.getName() != null) {
            return new File(set.getName()).getName();
        }
        return set.getName();
    }

    static class SetHolder extends BaseViewHolder {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView countView;

        SetHolder(BaseListAdapter adapter, View view) {
            super(adapter, view);
            coverView = view.findViewById(R.id.music_item_image);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            countView = view.findViewById(R.id.music_item_des);
            // The per-row menu button is hidden because this list offers no row menu.
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            // The theme is applied once when the holder is created, not again on each bind.
            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void bindData(Object data) {
            MusicSet set = (MusicSet) data;
            titleView.setText(titleOf(set));
            // A folder shows its full path as subtitle, and its default cover comes from
            // set.getPath(), so an SD-card folder gets its own icon. Other sets get the icon for
            // their id.
            if (set.getId() == -6) {
                artistView.setText(set.getName());
                CoverLoader.loadSetCover(coverView, set, CoverResolver.resolveFolderCover(set.getPath()));
            } else {
                artistView.setText(MusicSetUtil.getSetTitle(set));
                CoverLoader.loadSetCover(coverView, set, CoverResolver.getDefaultCover(set.getId()));
            }
            countView.setText(MusicSetUtil.getTrackText(set.getMusicCount()));
        }

        /**
         * Rows have no selection state, so refresh2 and refreshItem change nothing visible here.
         */
        @Override
        public void onStateChanged() {
        }
    }
}
