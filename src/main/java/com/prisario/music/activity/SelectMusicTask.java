/*
 * Runs on the background executor and gathers the songs of the given playlists through
 * DurationFormatter.collectMusics, using addMode. An empty result shows a toast; otherwise
 * ShowSelectedTask is posted to the UI thread to act on the songs.
 */
package com.prisario.music.activity;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.ToastUtil;

import java.util.List;

import app.player4.DurationFormatter;

class SelectMusicTask implements Runnable {
    final ActivityPlaylistEdit activity;
    final List<MusicSet> sets;
    final boolean addMode;
    final View anchor;

    SelectMusicTask(ActivityPlaylistEdit activity, List<MusicSet> list, boolean z, View view) {
        this.activity = activity;
        this.sets = list;
        this.addMode = z;
        this.anchor = view;
    }

    @Override
    public void run() {
        List<Music> musics = DurationFormatter.collectMusics(this.sets, this.addMode);
        if (musics.isEmpty()) {
            ToastUtil.show(this.activity, R.string.select_musics_empty);
        } else {
            this.activity.runOnUiThread(new ShowSelectedTask(this, musics));
        }
    }
}
