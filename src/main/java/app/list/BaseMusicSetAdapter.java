/*
 * Shows a list of music sets in a RecyclerView, either as list rows or as grid cells, where
 * tapping an item adds it to or removes it from a selection collection it shares with its caller.
 * The view type comes from gridMode: type 1 inflates the list layout and type 2 the grid layout.
 * Subclasses wrap the inflated view through createViewHolder. On each bind the theme is applied to
 * the row first, and then the holder fills in its text and checkbox state. applyTheme builds the
 * two-state checkbox drawable for views keyed "selectBox2", tinted from the theme color.
 */
package app.list;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import app.music.MusicSetUtil;
import app.music.TextSpanUtils;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.ListUtils;
import util.ViewUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract class BaseMusicSetAdapter extends SectionScrollAdapter implements ItemClickHandler {

    protected final LayoutInflater inflater;
    protected final ActivityMusicSetEdit activity;
    protected final RecyclerView recyclerView;
    /**
     * Positions index this list directly, and getItemId returns the position, so an item's id
     * changes whenever the list is reordered.
     */
    protected final List musicSets;
    /**
     * The adapter keeps the caller's collection reference. Rows both read and write it, so the
     * caller sees selection changes without any copy step.
     */
    protected final Collection selectedSets;

    protected boolean selectable;
    /**
     * setGridMode only stores this flag. Rows that already exist keep their inflated layout until
     * the adapter creates new holders.
     */
    public boolean gridMode;

    public BaseMusicSetAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List musicSets, Collection selectedSets) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only returns holders made by
        // createViewHolder.
        bindItem((MusicSetViewHolder) holder, position);
    }

    public void bindItem(MusicSetViewHolder holder, int i) {
        // The theme is applied on every bind, with this adapter passed as the handler whose
        // applyTheme serves custom keys.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind((MusicSet) musicSets.get(i), i);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("selectBox2".equals(key)) {
            if (view instanceof ImageView) {
                Drawable backGroundDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable iconDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                DrawableCompat.setTintList(backGroundDrawable, ColorStateList.valueOf(855638016));
                DrawableCompat.setTintList(iconDrawable, ColorStateList.valueOf(skin.ColorUtils.adjustColor(theme.getThemeColor())));
                // In the unselected look, the tinted background sits underneath the icon layer.
                LayerDrawable normalDrawable = new LayerDrawable(new Drawable[]{backGroundDrawable, iconDrawable});

                Drawable selectDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableCompat.setTintList(selectDrawable, ColorStateList.valueOf(theme.getThemeColor()));
                StateListDrawable stateListDrawable = new StateListDrawable();
                // StateListDrawable matches entries in the order they were added, so the selected
                // entry goes first and wins whenever the view is selected.
                stateListDrawable.addState(ColorUtils.STATE_SELECTED, selectDrawable);
                stateListDrawable.addState(ColorUtils.STATE_NORMAL, normalDrawable);
                stateListDrawable.setState(ColorUtils.STATE_NORMAL);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            return true;
        }
        return false;
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 1 maps to the list row layout, and any other type maps to the grid layout.
        return createViewHolder(this.inflater.inflate(type == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, viewGroup, false));
    }

    protected abstract MusicSetViewHolder createViewHolder(View view);

    public void setGridMode(boolean enable) {
        gridMode = enable;
    }

    public void setSelectable(boolean enable) {
        selectable = enable;
    }

    public abstract class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MusicSet musicSet;
        public ImageView checkBox, coverView;
        public TextView titleView, artistView, countView;

        public MusicSetViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            // The checkbox is only an indicator; taps go to the row's own click listener set
            // below.
            checkBox.setClickable(false);
            coverView = view.findViewById(R.id.music_item_image);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            TextSpanUtils.applyTextStyle(titleView, artistView);
            countView = view.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            // bindDetail runs before the texts below are set, so those assignments override
            // anything it puts in the title or artist views.
            bindDetail(musicSet, position);
            if (countView != null) {
                ViewUtils.setVisible(countView, true);
            }
            // Sets with id -6 carry a file path as their name
            if (this.musicSet.getId() == -6) {
                // For example, a name of "/music/a.mp3" shows "a.mp3" as the title and the full
                // path on the second line.
                titleView.setText(new File(this.musicSet.getName()).getName());
                artistView.setText(this.musicSet.getName());
                if (countView != null) {
                    countView.setText(MusicSetUtil.getTrackText(this.musicSet.getMusicCount()));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(this.musicSet.getName());
                artistView.setText(MusicSetUtil.getSetTitle(this.musicSet));
            }

            // Sets with id -5 are truncated in the middle, and all other sets at the end.
            if (musicSet.getId() == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The checkbox is re-derived from membership on every bind, because a reused holder
            // may still show the previous item's state.
            checkBox.setSelected(selectedSets.contains(this.musicSet));
        }

        public abstract void bindDetail(MusicSet musicSet, int position);

        @Override
        public void onClick(View view) {
            // The checkbox is flipped first, and the collection then follows its new state, so two
            // taps add the set and then remove it.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            // The activity is notified only after the collection has been updated.
            activity.onSelectionChanged();
        }
    }
}
