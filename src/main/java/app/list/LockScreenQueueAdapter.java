/*
 * Shows the playing queue as numbered rows, each with a favorite button and a remove button. The
 * current track is read from AudioController at construction and replaced with setCurrentMusic.
 * That call sends the "updateState" payload so rows only re-mark the playing track and favorite
 * state. Every click, whether on the row, the remove icon or the favorite icon, goes to a
 * MusicSetClickListener with the clicked view and the row position.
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

import listener.MusicSetClickListener;
import app.player4.AudioController;
import app.player4.DurationFormatter;
import util.ColorUtils;
import util.ContextUtil;
import util.DensityUtil;
import util.ListUtils;
import util.ScreenUtil;
import skin.ThemeManager;

import java.util.List;

public class LockScreenQueueAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private Music currentMusic;
    private List songs;
    private MusicSetClickListener listener;

    public LockScreenQueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void setCurrentMusic(Music music) {
        currentMusic = music;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItemListener(MusicSetClickListener listener) {
        this.listener = listener;
    }

    public void setSongs(List list) {
        songs = list;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return ListUtils.size(songs);
    }

    /**
     * Only one payload is known, so any other payload list falls through to the full bind.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        if (list.contains("updateState")) {
            ((QueueItemHolder) viewHolder).refreshState();
        } else {
            super.onBindViewHolder(viewHolder, i, list);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QueueItemHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Music music = (Music) songs.get(i);
        ((QueueItemHolder) viewHolder).bind(music);
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView favoriteView;
        private ImageView removeView;
        private TextView titleView;
        private TextView artistView;
        private Music music;

        public QueueItemHolder(View itemView) {
            super(itemView);
            this.favoriteView = itemView.findViewById(R.id.music_item_favorite);
            this.removeView = itemView.findViewById(R.id.music_item_remove);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);

            // Caps the title at two thirds of the screen width left after 128dp. For example, a
            // 1080px screen at density 3 gives (1080 - 384) * 0.66 = 459px.
            int widthPx = (int) ((ScreenUtil.getScreenWidth(itemView.getContext()) - DensityUtil.dp2px(itemView.getContext(), 128.0f)) * 0.66f);
            titleView.setMaxWidth(widthPx);

            // The title and artist colour state lists are built once per holder from the theme
            // colour in effect at that moment.
            int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            titleView.setTextColor(ColorUtils.createColorStateList(-1, themeColor));
            artistView.setTextColor(ColorUtils.createColorStateList(-1275068417, themeColor));
        }

        void bind(Music music) {
            this.music = music;
            if (ContextUtil.isRtl(context)) {
                // The number comes from the holder's adapter position at bind time, so row 0 reads
                // "1. Title" left to right and "Title. 1" in right-to-left layouts. The artist
                // separator is mirrored the same way.
                titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artistView.setText(music.getArtist() + " - ");
            } else {
                titleView.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                artistView.setText(" - " + music.getArtist());
            }
            refreshState();
        }


        void refreshState() {
            // The title and artist are marked selected only for the row that
            // DurationFormatter.isSameMusic matches to the current track. The favorite icon
            // follows the track's own favorite flag.
            boolean playLike = DurationFormatter.isSameMusic(currentMusic, music);
            titleView.setSelected(playLike);
            artistView.setSelected(playLike);
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(music, view, getAdapterPosition());
            }
        }
    }
}
