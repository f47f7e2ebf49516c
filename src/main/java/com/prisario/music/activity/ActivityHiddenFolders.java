package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.music.ToolbarHelper;
import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders the user hid from the library; "Show" brings a folder's songs back.
 */
public class ActivityHiddenFolders extends BaseActivity {

    private final FolderAdapter adapter = new FolderAdapter();
    private TextView emptyText;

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

        emptyText = findViewById(R.id.list_empty_text);
        emptyText.setText(R.string.hidden_folders_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return MusicDataManager.getInstance().getHiddenFolders();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        adapter.setFolders((List<String>) result);
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the folder's songs in the library again, then reloads this list and the library.
     */
    private void showFolder(String path) {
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

    private final class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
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
            if (position != RecyclerView.NO_POSITION) {
                showFolder(adapter.folders.get(position));
            }
        }
    }
}
