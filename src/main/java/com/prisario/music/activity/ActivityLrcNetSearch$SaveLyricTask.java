/*
 * Background job that writes fetched lyric text to the path LyricFiles derives from the song and
 * its title, then on the UI thread records that path for the song and closes the activity, or
 * shows a failure toast.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import util.ToastUtil;

import lyricfile.LyricFiles;
import lyricfile.LyricSaver;

class ActivityLrcNetSearch$SaveLyricTask implements Runnable {
    final ActivityLrcNetSearch activity;
    final String lyric;

    ActivityLrcNetSearch$SaveLyricTask(ActivityLrcNetSearch activity, String lyric) {
        this.activity = activity;
        this.lyric = lyric;
    }

    @Override
    public void run() {

        Music music = activity.music;
        String path = LyricFiles.getLyricPath(music, music.getTitle());
        boolean success = LyricFiles.saveLyricFile(lyric, path);
        // The outcome touches the activity and its views, so it runs on the UI thread; a RESULT_OK
        // is set only when the caller asked for one through KEY_RESULT.
        activity.runOnUiThread(() -> {

            if (success) {
                LyricSaver.updateLyricPath(music, path);
                if (activity.returnResult) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            } else {
                ToastUtil.show(activity, R.string.save_lyric_failed);
            }

        });
    }
}
