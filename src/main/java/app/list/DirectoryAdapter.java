/*
 * Drives a list that mixes folder rows and track rows from a list of directory items, with view
 * type 0 for folders and 1 for tracks. A full bind fills a row from its item, and two payloads
 * refresh just one part of existing rows. "updateState" shows the play indicator only on the track
 * row equal to the current track, which is read from AudioController at construction and replaced
 * through setCurrentMusic. "updateDes" redraws folder summaries. Clicks on either row type go to
 * the DirectoryListener with the clicked view.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import app.glide.ImageUtils;
import app.image.CoverLoader;
import app.image.CoverResolver;
import app.music.MusicSetUtil;
import app.player4.AudioController;
import helper.TimeFormatter;
import directory.DirectoryItem;
import directory.DirectoryListener;
import directory.FolderInfo;
import directory.MusicItem;
import skin.ThemeManager;
import util.ListUtils;
import util.ObjectUtils;
import util.ViewUtils;

import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List items;
    private DirectoryListener listener;
    /**
     * Track whose rows show the play indicator; compared with each row's track in
     * MusicHolder.updateState.
     */
    private Music currentMusic;

    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    /**
     * Refreshes only the summary line of folder rows, for example after folders finish loading;
     * track rows ignore this payload.
     */
    public void refreshDescriptions() {
        notifyItemRangeChanged(0, getItemCount(), "updateDes");
    }

    /**
     * Redraws only the play indicator of each row, so titles and covers are not reloaded.
     */
    public void setCurrentMusic(Music music) {
        currentMusic = music;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List list) {
        items = list;
        notifyDataSetChanged();
    }

    public void setListener(DirectoryListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return ListUtils.size(items);
    }

    /**
     * Folders map to 0 and tracks to 1; onCreateViewHolder and both payload branches depend on
     * this mapping.
     */
    public int getItemViewType(int i) {
        return !((DirectoryItem) items.get(i)).isFolder() ? 1 : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        // A row can carry several payloads, and the checks run in order, so a row with both
        // payloads runs only the play-state refresh. Each payload is applied only to the row type
        // that has the matching method, which keeps the casts valid.
        if (list.contains("updateState")) {
            if (viewHolder.getItemViewType() == 1) {
                ((MusicHolder) viewHolder).updateState();
            }
        } else if (list.contains("updateDes")) {
            if (viewHolder.getItemViewType() == 0) {
                ((SetHolder) viewHolder).updateArtist();
            }
        } else {
            // Without a known payload the call falls through to the base adapter, which runs the
            // full two-argument bind below.
            super.onBindViewHolder(viewHolder, i, list);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new SetHolder(inflater.inflate(R.layout.activity_directory_set_item, viewGroup, false));
        }
        return new MusicHolder(inflater.inflate(R.layout.activity_directory_music_item, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DirectoryItem folderItem = (DirectoryItem) items.get(i);
        if (folderItem.isFolder()) {
            ((SetHolder) viewHolder).bind((FolderInfo) folderItem);
        } else {
            ((MusicHolder) viewHolder).bind((MusicItem) folderItem);
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private ImageView menuView;
        private TextView titleView;
        private TextView artistView;
        private PlayStateView stateView;
        private MusicItem music;

        public MusicHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);

            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicItem music) {
            this.music = music;
            titleView.setText(music.getName());
            // The second text line shows the file size formatted by TimeFormatter, not an artist
            // name.
            artistView.setText(TimeFormatter.formatSize(artistView.getContext(), music.getMusic().getSize()));
            // Runs on each full bind so a recycled holder does not keep the indicator of the row
            // it showed before.
            updateState();
            CoverLoader.loadMusicCover(albumView, music.getMusic(), R.drawable.vector_icon_music);
        }

        void updateState() {
            // The indicator is hidden when the current track differs from this row's track; a null
            // current track hides it on every row.
            boolean diff = !ObjectUtils.equals(currentMusic, music.getMusic());
            ViewUtils.setHidden(stateView, diff);
        }

        /**
         * Both the row and its menu icon use this handler, and the listener receives the clicked
         * view to tell them apart.
         */
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(music, v);
            }
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        private FolderInfo folder;

        public SetHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);

            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(FolderInfo folder) {
            this.folder = folder;
            titleView.setText(folder.getName());
            updateArtist();
            // A cover id of 0 means the folder has none of its own, so the default icon from
            // CoverResolver is used instead.
            int coverPath = folder.getCoverId();
            if (coverPath == 0) {
                coverPath = CoverResolver.getDefaultIcon(true);
            }
            ImageUtils.setImageResourceSafe(albumView, coverPath);
        }

        /**
         * The summary is filled only after the folder reports it is loaded; until then it is set
         * to empty so a recycled row does not show another folder's text.
         */
        public void updateArtist() {
            if (folder.isLoaded()) {
                artistView.setText(MusicSetUtil.getFolderSummary(folder));
            } else {
                artistView.setText("");
            }
        }

        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(folder, v);
            }
        }
    }
}
