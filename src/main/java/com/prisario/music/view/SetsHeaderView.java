/*
 * Builds a list header holding a horizontal list of music sets; each item shows a cover and name,
 * and a tap opens that set's track list in ActivityAlbumMusic. The constructor inflates the header
 * and wires a SetAdapter to it, and setSets swaps in the data and refreshes the adapter. The
 * adapter and its holders are inner classes that read the outer sets field and activity directly,
 * so they always see the latest list.
 */
package com.prisario.music.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.image.CoverLoader;
import app.image.CoverResolver;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The header row of an artist's track list: a title and a horizontal list of the artist's
 * albums, each opening that album's tracks.
 */
public class SetsHeaderView {

    private final BaseActivity activity;
    private final View view;
    private final SetAdapter adapter;
    /**
     * Held by reference, not copied; the adapter reads this field on every count and bind.
     */
    private List<MusicSet> sets = new ArrayList<>();

    public SetsHeaderView(BaseActivity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_sets_header, null, false);
        // Inflated without a parent, so the full width is asked for here: the view is a row of
        // the track list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = view.findViewById(R.id.sets_header_list);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new SetAdapter();
        list.setAdapter(adapter);
    }

    /**
     * The view to put at the top of the list.
     */
    public View getView() {
        return view;
    }

    /**
     * Shows these sets; null shows none.
     */
    public void setSets(List<MusicSet> sets) {
        // Null becomes an empty list so getItemCount never meets null; the whole list is rebound.
        this.sets = sets != null ? sets : new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    private class SetAdapter extends RecyclerView.Adapter<SetHolder> {

        @Override
        public int getItemCount() {
            return sets.size();
        }

        @Override
        public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SetHolder(LayoutInflater.from(activity).inflate(R.layout.layout_sets_header_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SetHolder holder, int position) {
            // Holders are recycled, so the theme is applied again at each bind.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(sets.get(position));
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView cover;
        private final TextView title;
        /**
         * The set last bound to this holder, which a tap opens.
         */
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            // The fallback cover is chosen by the set's id.
            CoverLoader.loadSetCover(cover, set, CoverResolver.getDefaultCover(set.getId()));
            title.setText(set.getName());
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.launch(activity, set, false, true);
        }
    }
}
