/*
 * Shows music tracks for multi-selection and keeps two sets apart. The base class's selectedSet
 * holds the user's picks, while selectedSet2 holds preselected tracks that are shown checked but
 * disabled and never enter selectedSet. Items are filtered by title or artist. Each row shows the
 * cover, a highlighted title and artist, and one extra text chosen by the current sort.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.image.CoverLoader;
import app.music.TextSpanUtils;
import app.player4.DurationFormatter;
import helper.TimeFormatter;
import app.common.WidgetUiHelper;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicSelectAdapter extends MultiSelectAdapter {

    private int sortType;
    private String sortKey;
    private final Set selectedSet2 = new HashSet();

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public boolean isPreselected(Music music) {
        return this.selectedSet2.contains(music);
    }

    public boolean matchesKeyword(Music music, String filterText) {
        // Only the track fields are lowercased, so filterText must already be lowercase; a null
        // title or artist just fails that half of the test.
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(filterText)) || (music.getArtist() != null && music.getArtist().toLowerCase().contains(filterText));
    }

    public boolean isAllSelected() {
        // Returns false when nothing is user-selected or there is no data, so a list whose tracks
        // are all preselected is never all selected. Example: three tracks, one preselected and
        // two selected, gives true.
        if (this.selectedSet.isEmpty() || this.dataList == null || this.dataList.isEmpty()) {
            return false;
        }
        for (Music music : (List<Music>) this.dataList) {
            if (!(isPreselected(music) || isSelected(music))) {
                return false;
            }
        }
        return true;
    }

    public MusicSelectHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type argument is ignored; every row uses the same layout.
        return new MusicSelectHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public void setSelectedMusics(List list) {
        this.selectedSet2.clear();
        // Replaces the preselected set without rebinding any row.
        this.selectedSet2.addAll(list);
    }

    public void selectAll(boolean isSelectAll) {
        if (this.dataList != null) {
            if (isSelectAll) {
                this.selectedSet.addAll(this.dataList);
                // Removing the preselected tracks right after adding all keeps them out of the
                // user selection.
                this.selectedSet.removeAll(this.selectedSet2);
            } else {
                // Deselecting removes only the tracks in dataList, so selected tracks outside it
                // stay selected.
                this.selectedSet.removeAll(new HashSet(this.dataList));
            }
        }
        refresh2();
    }

    public void setSort(int sortType, List list, String sortKey) {
        this.sortType = sortType;
        this.sortKey = sortKey;
        // The sort fields are stored before the list reaches the base class, so any rebind it
        // triggers already sees them.
        super.setSourceData(list);
    }

    @Override
    protected int getRowHeight(int viewType) {
        return WidgetUiHelper.getListItemHeight(this.inflater.getContext());
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        refresh2();
    }

    @Override
    public boolean matches(Object item, String filterText) {
        return matchesKeyword((Music) item, filterText);
    }

    public static class MusicSelectHolder extends BaseListAdapter.BaseViewHolder {
        private final ImageView coverImage;
        private final ImageView menuImage;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final TextView sizeView;

        public MusicSelectHolder(BaseListAdapter adapter, View view) {
            super(adapter, view);
            this.coverImage = view.findViewById(R.id.music_item_image);
            this.menuImage = view.findViewById(R.id.music_item_menu);
            // The menu image serves as a display-only check box; with clicking off, taps land on
            // the row.
            this.menuImage.setClickable(false);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.durationView = view.findViewById(R.id.music_item_duration);
            this.sizeView = view.findViewById(R.id.music_item_size);
            TextSpanUtils.applyTextStyle(this.titleView, this.artistView);
            ThemeManager.getInstance().applyTheme(view, (theme, key, o) -> {
                // Only the selectBox key is handled here: an ImageView gets a tint state list
                // built from a light/dark base color and the theme color. The callback returns
                // true for selectBox even when the target is not an ImageView, and false for every
                // other key.
                if ("selectBox".equals(key)) {
                    if (o instanceof ImageView) {
                        int color = WidgetUiHelper.getThemeColor(theme.isLightTheme());
                        ImageViewCompat.setImageTintList((ImageView) o, ColorUtils.createColorStateList(color, theme.getThemeColor(), color));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void onStateChanged() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // A preselected track is drawn as checked, disabled and faded to 0.2 alpha, and
            // returns early so the user-selection state below never applies.
            if (adapter.isPreselected((Music) this.item)) {
                this.itemView.setEnabled(false);
                this.menuImage.setSelected(true);
                this.menuImage.setAlpha(0.2f);
                return;
            }
            this.itemView.setEnabled(true);
            this.menuImage.setAlpha(1.0f);
            this.menuImage.setSelected(adapter.isSelected((Music) this.item));
        }

        @Override
        public void bindData(Object item) {
            bindMusic((Music) item);
        }

        public void bindMusic(Music music) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            CoverLoader.loadMusicCover(this.coverImage, music, R.drawable.vector_icon_music);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            this.titleView.setText(DurationFormatter.highlight(music.getTitle(), adapter.getFilterText(), theme.getThemeColor()));
            this.artistView.setText(DurationFormatter.highlight(music.getArtist(), adapter.getFilterText(), theme.getThemeColor()));
            // The duration view may be absent from the row layout.
            if (this.durationView != null) {
                // The extra text is chosen in order: sortType -11 or -2 shows duration, then
                // sortKey size shows file size, date shows date, and anything else shows duration.
                // Example: sortType -2 with sortKey size still shows duration because the sortType
                // test comes first.
                if (adapter.sortType == -11 || adapter.sortType == -2) {
                    this.durationView.setText(TimeFormatter.formatTime(music.getDuration()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else if ("size".equals(adapter.sortKey)) {
                    this.durationView.setText(TimeFormatter.formatSize(this.durationView.getContext(), music.getSize()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else if ("date".equals(adapter.sortKey)) {
                    this.durationView.setText(DurationFormatter.formatDate(music.getDate()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else if ("duration".equals(adapter.sortKey)) {
                    this.durationView.setText(TimeFormatter.formatTime(music.getDuration()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else {
                    this.durationView.setText(TimeFormatter.formatTime(music.getDuration()));
                    this.durationView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
