/*
 * Playlist-set variant of PlaylistEditAdapter that changes only how covers load: each cover goes
 * through CoverLoader.loadSetCover with the playlist vector icon as the drawable argument. The
 * constructor passes every argument, including the item touch helper, straight to the parent.
 */
package app.list;

import android.widget.ImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.image.CoverLoader;

import java.util.Collection;
import java.util.List;

public class PlaylistSetAdapter extends PlaylistEditAdapter {
    public PlaylistSetAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper, List musicSets, Collection selectedSets) {
        super(activity, recyclerView, itemTouchHelper, musicSets, selectedSets);
    }

    @Override
    protected void loadCover(ImageView imageView, MusicSet entity, int position) {
        CoverLoader.loadSetCover(imageView, entity, R.drawable.vector_icon_playlist);
    }
}
