/*
 * On the UI thread, passes the songs and the tapped view's id to handleMenuAction, which picks the
 * action.
 */
package com.prisario.music.activity;

import java.util.List;

class ShowSelectedTask implements Runnable {
    final SelectMusicTask task;
    final List musics;

    ShowSelectedTask(SelectMusicTask task, List list) {
        this.task = task;
        this.musics = list;
    }

    @Override
    public void run() {
        this.task.activity.handleMenuAction(this.task.anchor.getId(), this.musics);
    }
}
