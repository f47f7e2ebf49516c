/*
 * Empties a music set after the user confirms. bindDialog fills the dialog's title, message and OK
 * label from the selected set, and onConfirm does the clearing. Set id -9 takes its own path in
 * both methods: its dialog uses fixed texts, and it is cleared through AudioController on the
 * calling thread. Every other set is cleared by MusicDataManager on a BackgroundTask, and the
 * follow-up UI work is posted back to the main thread.
 */
package app.musicaction;

import android.content.Context;
import android.text.TextUtils;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import util.MainHandler;

import app.music.PlayerActivityIntents;

import app.player4.AudioController;

import data.BackgroundTask;
import data.MusicDataManager;

import app.dialog3.CommonDialog;

public class ClearAction extends MusicAction
{
    public ClearAction(MusicSelection selection)
    {
        super(selection);
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        // With no set there is nothing to clear, so the dialog is closed before any of its text is
        // filled.
        MusicSet musicSet = selection.getMusicSet();
        if (musicSet == null)
        {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        dialog.setOkTextRes(R.string.clear);
        // Id -9 uses fixed title and message resources and skips the set-title lookup below.
        if (musicSet.getId() == -9)
        {
            dialog.setTitleRes(R.string.clear);
            dialog.setMessageRes(R.string.clear_message);
            return;
        }
        String setName = PlayerActivityIntents.getMusicSetTitle(context, musicSet);
        // When no display title can be derived for the set, a generic clear-playlist title is used
        // instead; the message still shows the set's own name.
        if (TextUtils.isEmpty(setName))
        {
            dialog.setTitleRes(R.string.clear_playlist);
        } else
        {
            dialog.setTitle(setName);
        }
        dialog.setMessage(context.getString(R.string.clear_playlist_message, musicSet.getName()));
    }

    @Override
    public void onDismiss(CommonDialog dialog)
    {

    }

    @Override
    public void onConfirm(CommonDialog dialog)
    {
        dialog.dismiss();
        final MusicSet musicSet = selection.getMusicSet();
        if (musicSet.getId() == -9)
        {
            AudioController.getInstance().clearMusic();
        } else
        {
            // The waiting indicator goes up before the background clear starts, and
            // refreshAfterChange runs only once the clear has finished.
            showWaiting(dialog.getActivity());
            BackgroundTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    MusicDataManager.getInstance().clearMusicSet(musicSet);
                    // Posting back keeps the refresh and the AudioController calls on the main
                    // thread once the database work is done.
                    MainHandler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshAfterChange();
                            // For set id 1 the player resets every song's favorite flag; any other
                            // set only sends a play-list change notification.
                            if (musicSet.getId() == 1)
                            {
                                AudioController.getInstance().setAllFavorites(false);
                            } else
                            {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}
