/*
 * Takes songs out of a list without deleting them. bindDialog needs a set plus either a song or a
 * list, and words its message for one song or for a count. onConfirm runs on a background task,
 * prefers the list, and branches on the set id: positive ids go to removeFromMusicSet, -11 to
 * removeFromMostPlayed and -2 to removeFromRecent. Afterwards it refreshes the dialogs, shows a
 * toast and sends a play-list change notification.
 */
package app.musicaction;

import android.app.Activity;
import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.ListUtils;
import util.ToastUtil;

import java.util.List;

import app.music.MusicSetUtil;

import app.player4.AudioController;

import data.BackgroundTask;
import data.MusicDataManager;

import app.dialog3.CommonDialog;

public class RemoveAction extends MusicAction
{
    public RemoveAction(MusicSelection selection)
    {
        super(selection);
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        Music music = selection.getMusic();
        MusicSet musicSet = selection.getMusicSet();
        List musics = selection.getMusics();
        // Without a set, or without any songs, there is nothing to remove, so the dialog closes
        // before its text is filled.
        if ((music == null && musics == null) || musicSet == null)
        {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        // A one-element list is shown like a single song, so its title appears instead of a count.
        if (music == null && musics.size() == 1)
            music = (Music) musics.get(0);
        if (music != null)
        {
            dialog.setMessage(context.getString(R.string.remove_song_from_list_msg, music.getTitle()));
        } else
        {
            // For several songs, the count text from MusicSetUtil is lower-cased so it fits
            // mid-sentence, for example for a list of 4.
            dialog.setMessage(context.getString(R.string.remove_songs_from_list_msg, MusicSetUtil.formatSongCount(musics.size()).toLowerCase()));
        }
        dialog.setTitleRes(R.string.remove);
        dialog.setOkTextRes(R.string.remove);
    }

    @Override
    public void onDismiss(CommonDialog dialog)
    {

    }

    @Override
    public void onConfirm(CommonDialog dialog)
    {
        dialog.dismiss();
        final Activity activity = dialog.getActivity();
        showWaiting(activity);
        BackgroundTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                MusicSet musicSet = selection.getMusicSet();
                List musics;
                // Here the list wins over the single song, the reverse of bindDialog; a lone song
                // is wrapped into a one-item list.
                if (selection.getMusics() != null)
                    musics = selection.getMusics();
                else
                    musics = ListUtils.toList(selection.getMusic());
                // Ids that are not positive, -11 or -2, for example 0 or -9, match no branch and
                // change no data.
                if (musicSet.getId() > 0)
                {
                    MusicDataManager.getInstance().removeFromMusicSet(musics, musicSet.getId());
                    // For set id 1, the songs' favorite flags are also cleared and pushed to the
                    // player so that its copies match.
                    if (musicSet.getId() == 1)
                    {
                        for (Object musicObj : musics)
                        {
                            ((Music) musicObj).setFavorite(false);
                        }
                        AudioController.getInstance().updateMusicList(musics);
                    }
                } else if (musicSet.getId() == -11)
                {
                    MusicDataManager.getInstance().removeFromMostPlayed(musics);
                } else if (musicSet.getId() == -2)
                {
                    MusicDataManager.getInstance().removeFromRecent(musics);
                }
                refreshAfterChange();
                ToastUtil.show(activity, R.string.succeed);
                AudioController.getInstance().notifyPlayListChanged();
            }
        });
    }
}
