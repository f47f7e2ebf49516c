/*
 * Base adapter for a pick list whose rows are either music sets (mode 0) or tracks (mode 1). Both
 * kinds are wrapped as SearchItem objects in allItems and filtered into visibleItems. setMode
 * empties both lists, and then only the loader matching the mode, setMusicSetList or setMusicList,
 * fills them. Tapping a row toggles it in selectedItems and reports the count. Subclasses supply
 * cover loading and may replace the holder through createItemHolder.
 */
package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.music.MusicSetUtil;
import app.player4.DurationFormatter;
import helper.TimeFormatter;
import search.MusicItem;
import search.MusicSetItem;
import search.SearchItem;
import skin.ThemeManager;

public abstract class SelectableMusicAdapter extends RecyclerView.Adapter {
    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Selection is kept across setMode and list reloads, so it can hold items from a previous mode
     * or list.
     */
    private final List selectedItems;
    private final List allItems;
    private final List visibleItems;
    private OnPositionSelectedListener listener;
    private String filterText;
    private int themeColor;
    /**
     * Also returned as the view type: 0 means music sets and 1 means tracks.
     */
    private int mode = 0;

    public SelectableMusicAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.allItems = new ArrayList();
        this.selectedItems = new ArrayList();
        this.visibleItems = new ArrayList();
        this.themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        TextView artistView;
        ImageView selectView;
        TextView titleView;
        TextView descView;
        SearchItem item;

        public ItemHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.selectView = itemView.findViewById(R.id.music_item_select);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.descView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            this.selectView.setSelected(!this.selectView.isSelected());
            if (this.selectView.isSelected()) {
                selectedItems.add(this.item);
            } else {
                selectedItems.remove(this.item);
            }
            if (listener != null) {
                listener.onPositionSelected(selectedItems.size());
            }
        }

        public void bind(SearchItem item) {
            this.item = item;
            if (item instanceof MusicSetItem) {
                MusicSet musicSet = ((MusicSetItem) item).getMusicSet();
                bindSetAlbum(albumView, musicSet);
                // A set's title is the last path segment, so "/storage/music/rock" is shown as
                // "rock", with the full path as the second line.
                titleView.setText(new File(musicSet.getPath()).getName());
                artistView.setText(musicSet.getPath());
                descView.setText(MusicSetUtil.getTrackText(musicSet.getMusicCount()));
                descView.setVisibility(View.VISIBLE);
            } else {
                Music music = ((MusicItem) item).getMusic();
                bindMusicAlbum(albumView, music);
                titleView.setText(DurationFormatter.highlight(music.getTitle(), filterText, themeColor));
                artistView.setText(DurationFormatter.highlight(item.getDescription(), filterText, themeColor));
                descView.setText(TimeFormatter.formatTime(music.getDuration()));
                descView.setVisibility(View.VISIBLE);
            }
            // Selection is matched with contains, so it relies on the items' equals rather than on
            // identity.
            boolean isSelected = selectedItems.contains(item);
            selectView.setSelected(isSelected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type, which is the current mode, is passed on so an overriding createItemHolder
        // can choose a holder per mode.
        ItemHolder itemHolder = createItemHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false), viewType);
        ThemeManager.getInstance().applyTheme(itemHolder.itemView, activity);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind((SearchItem) visibleItems.get(position));
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    public List getSelectedItems() {
        return this.selectedItems;
    }

    public int getMode() {
        return this.mode;
    }

    protected abstract void bindSetAlbum(ImageView imageView, MusicSet musicSet);

    protected abstract void bindMusicAlbum(ImageView imageView, Music music);

    /**
     * Ignored in mode 0. In that mode the filter can only be set through setMode before sets are
     * loaded.
     */
    public void setFilterText(String filterText) {
        if (this.mode == 1) {
            this.filterText = filterText;
            filter(filterText);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing unless the adapter is in track mode. Each track is wrapped in a new MusicItem
     * and the stored filter is applied again; a null list gives no rows.
     */
    public void setMusicList(List list) {
        if (this.mode == 1) {
            this.allItems.clear();
            this.visibleItems.clear();
            if (list != null) {
                for (Music music : (List<Music>) list) {
                    this.allItems.add(new MusicItem(music));
                }
            }
            filter(this.filterText);
            notifyDataSetChanged();
        }
    }

    /**
     * An empty or null query shows every item. Otherwise matching is left to each item's matches
     * method.
     */
    public void filter(String query) {
        this.visibleItems.clear();
        if (TextUtils.isEmpty(query)) {
            this.visibleItems.addAll(this.allItems);
            return;
        }
        for (SearchItem item : (List<SearchItem>) this.allItems) {
            if (item.matches(query)) {
                this.visibleItems.add(item);
            }
        }
    }

    /**
     * Does nothing unless the adapter is in set mode; apart from that it mirrors setMusicList.
     */
    public void setMusicSetList(List list) {
        if (this.mode == 0) {
            this.allItems.clear();
            this.visibleItems.clear();
            if (list != null) {
                for (MusicSet musicSet : (List<MusicSet>) list) {
                    this.allItems.add(new MusicSetItem(musicSet));
                }
            }
            filter(this.filterText);
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves the list empty until the loader for the new mode is called, and the given filter is
     * then applied to what it loads.
     */
    public void setMode(int mode, String filterText) {
        this.mode = mode;
        this.filterText = filterText;
        this.allItems.clear();
        this.visibleItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return this.mode;
    }

    protected ItemHolder createItemHolder(View itemView, int viewType) {
        return new ItemHolder(itemView);
    }
}
