/*
 * Shows two lists in turn on one RecyclerView: the hidden folder paths (FolderAdapter) and a
 * picker of folder sets to hide (FolderPicker). A non-null picker field marks picker mode: the
 * single menu item opens the picker when it is null and hides the ticked folders when it is not,
 * while back or a finished hide returns to the path list. The PICK load param decides which list
 * loadData fetches and how onDataLoaded shows it. Hiding and showing write to the library on a
 * background thread, then notify the player that the playlist changed and reload the path list.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.image.CoverLoader;
import app.image.CoverResolver;
import app.list.SelectableMusicAdapter;
import app.music.ToolbarHelper;
import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;
import search.MusicSetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders the user hid from the library; "Show" brings a folder's songs back. "Add"
 * lists the shown folders to tick (SelectableMusicAdapter), and "Hide" hides the ticked ones.
 */
public class ActivityHiddenFolders extends BaseActivity {

    private static final String PICK = "pick";

    /**
     * Created once and kept for the screen's life; closePicker puts it back on the RecyclerView
     * each time.
     */
    private final FolderAdapter adapter = new FolderAdapter();
    private TextView emptyText;
    private RecyclerView recyclerView;
    private MenuItem menuItem;
    private FolderPicker picker;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.hidden_folders);
        ToolbarHelper.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        menuItem = toolbar.getMenu().findItem(R.id.menu_hidden_folders_add);
        toolbar.setOnMenuItemClickListener(item -> {
            if (picker == null) {
                // Passes PICK as the load param; loadData and onDataLoaded test for it to fetch
                // and show the folder sets.
                onParamsChanged(PICK);
            } else {
                hideFolders(picker.getSelectedItems());
            }
            return true;
        });

        emptyText = findViewById(R.id.list_empty_text);
        emptyText.setText(R.string.hidden_folders_empty);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        // With PICK, the sets of type -6 are fetched for ticking; any other param fetches the
        // hidden folder paths as strings.
        if (PICK.equals(param)) {
            return MusicDataManager.getInstance().getMusicSetsByType(-6);
        }
        return MusicDataManager.getInstance().getHiddenFolders();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        if (PICK.equals(param)) {
            // A fresh picker is built on each load, so earlier ticks are not kept. The empty text
            // stays hidden even if no set comes back.
            picker = new FolderPicker(this);
            picker.setMusicSetList((List) result);
            recyclerView.setAdapter(picker);
            menuItem.setTitle(R.string.hide_music);
            emptyText.setVisibility(View.GONE);
            return;
        }
        // A null result leaves the list empty, since setFolders only copies a non-null list.
        adapter.setFolders((List<String>) result);
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Back to the list of hidden folders.
     */
    private void closePicker() {
        picker = null;
        recyclerView.setAdapter(adapter);
        menuItem.setTitle(R.string.add);
        // The empty text is worked out again from the path list, which the picker mode left
        // untouched.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves picker mode; only from the path list does it leave the screen.
        if (picker != null) {
            closePicker();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the ticked folders' songs from the library, then reloads this list and the library.
     */
    private void hideFolders(List ticked) {
        // The ticks are copied before closePicker drops the picker, so the background loop does
        // not depend on it. With no ticks the loop does nothing, but the notify and reload below
        // still run.
        final List<MusicSetItem> folders = new ArrayList<>(ticked);
        closePicker();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                for (MusicSetItem folder : folders) {
                    MusicDataManager.getInstance().setFolderHidden(folder.getMusicSet(), true);
                }
                AudioController.getInstance().notifyPlayListChanged();
                refreshData();
            }
        });
    }

    /**
     * Shows the folder's songs in the library again, then reloads this list and the library.
     */
    private void showFolder(String path) {
        // setFolderHidden takes a set, so a set of type -14 is built that carries only the path of
        // the row.
        final MusicSet set = new MusicSet(-14);
        set.setPath(path);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().setFolderHidden(set, false);
                AudioController.getInstance().notifyPlayListChanged();
                refreshData();
            }
        });
    }

    /**
     * The shown folders with a tick each; a folder shows its folder icon.
     */
    private static final class FolderPicker extends SelectableMusicAdapter {
        FolderPicker(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void bindSetAlbum(ImageView imageView, MusicSet musicSet) {
            imageView.setImageResource(CoverResolver.resolveFolderCover(musicSet.getPath()));
        }

        @Override
        protected void bindMusicAlbum(ImageView imageView, Music music) {
            CoverLoader.loadMusicCover(imageView, music, R.drawable.vector_icon_music);
        }
    }

    private final class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        /**
         * The adapter keeps its own list: setFolders clears it and copies the new entries in, so
         * the caller's list is never held.
         */
        private final List<String> folders = new ArrayList<>();

        void setFolders(List<String> list) {
            folders.clear();
            if (list != null) {
                folders.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_hidden_folders_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            holder.pathText.setText(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private final class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView pathText;

        FolderHolder(View itemView) {
            super(itemView);
            pathText = itemView.findViewById(R.id.hidden_folder_path);
            itemView.findViewById(R.id.hidden_folder_show).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // The row can lack a position while the list is being rebuilt; a tap at that time is
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                showFolder(adapter.folders.get(position));
            }
        }
    }
}
