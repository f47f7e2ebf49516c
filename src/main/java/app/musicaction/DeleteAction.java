/*
 * Confirms and carries out song deletion, either of the files on storage or of the library records
 * only. The songs come from one of three selection forms, checked in order: a single Music, a
 * MusicSet whose songs are first loaded on a background task, or a list of songs. directoryDelete
 * forces file deletion and hides the dialog's extra option; otherwise the extra option's selected
 * state decides. Both delete paths remove the songs from AudioController, show a success toast and
 * refresh the list of whichever of three editing activities is hosting the dialog.
 */
package app.musicaction;

import android.app.Activity;
import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;

import util.MainHandler;
import util.ListUtils;
import util.ToastUtil;

import java.util.List;

import deletecallback.DeleteResultCallback;

import filedelete.DeleteItem;
import filedelete.FileDeleter;

import musicdelete.MusicDeleteData;
import musicdelete.MusicFileDeleter;

import app.player4.AudioController;

import data.BackgroundTask;
import data.MusicDataManager;

import app.dialog3.CommonDialog;

public class DeleteAction extends MusicAction
{
    /**
     * When true, the dialog is titled as a directory delete and files are removed whatever the
     * extra option shows.
     */
    private boolean directoryDelete;

    public DeleteAction(MusicSelection selection, boolean directoryDelete)
    {
        super(selection);
        this.directoryDelete = directoryDelete;
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        Context context = dialog.getActivity();
        // The message follows the same precedence as onConfirm: a single song first, then a set,
        // then the song list.
        if (selection.getMusic() != null)
        {
            dialog.setMessage(context.getString(R.string.delete_file_tip, selection.getMusic().getTitle()));
        } else if (selection.getMusicSet() != null)
        {
            dialog.setMessage(context.getString(R.string.dlg_delete_album_tip, selection.getMusicSet().getName()));
        } else
        {
            List musics = selection.getMusics();
            // A one-item list is worded like a single song and shows its title; a list of two or
            // more shows the count, for example 3.
            if (musics.size() == 1)
            {
                dialog.setMessage(dialog.getString(R.string.delete_file_tip, ((Music) musics.get(0)).getTitle()));
            } else
            {
                dialog.setMessage(dialog.getString(R.string.delete_x_songs, musics.size()));
            }
        }
        if (!directoryDelete)
            dialog.setTitleRes(R.string.delete);
        else
            dialog.setTitleRes(R.string.directory_delete);
        // The extra option, read in onConfirm through getSelectImage, is offered only for a normal
        // delete.
        if (!directoryDelete)
            dialog.setExtraVisible(true);
        dialog.setOkTextRes(R.string.delete);
    }

    @Override
    public void onDismiss(CommonDialog dialog)
    {

    }

    @Override
    public void onConfirm(CommonDialog dialog)
    {
        // Taken before dismiss: once the dialog is gone, getActivity() returns null.
        final Activity activity = dialog.getActivity();
        dialog.dismiss();
        // A selection that carries otherMusics deletes nothing, and by this point the dialog is
        // already closed.
        if (selection.getOtherMusics() != null)
        {
            return;
        }
        // A directory delete always removes files; otherwise the extra option's selected state
        // chooses between files and records.
        boolean deleteFile = directoryDelete || dialog.getSelectImage().isSelected();
        List musicList;
        if (selection.getMusic() != null)
        {
            musicList = ListUtils.toList(selection.getMusic());
        } else if (selection.getMusicSet() != null)
        {
            // A set's song list is read off the main thread, and the chosen delete then runs back
            // on the main thread; the return skips the shared branch below.
            BackgroundTask.execute(()->{
                List musics = MusicDataManager.getInstance().getMusicList(selection.getMusicSet());
                MainHandler.getInstance().post(()->{
                    if (deleteFile)
                    {
                        deleteMusicFiles(activity, musics);
                    } else
                    {
                        deleteMusicRecords(activity, musics);
                    }
                });
            });
            return;
        } else
        {
            musicList = selection.getMusics();
        }
        if (deleteFile)
        {
            deleteMusicFiles(activity, musicList);
        } else
        {
            deleteMusicRecords(activity, musicList);
        }
    }

    /**
     * Passes the songs to MusicFileDeleter with two callbacks: a per-item hook that records each
     * outcome in the library and a completion hook that updates the player and the UI.
     */
    private void deleteMusicFiles(final Activity activity, final List musics)
    {

        MusicFileDeleter.deleteFiles(musics, new DeleteResultCallback()
        {
            @Override
            public void onItemDeleted(Context context, DeleteItem holder, boolean ok)
            {
                super.onItemDeleted(context, holder, ok);
                Music music = ((MusicDeleteData) holder.getData()).getMusic();
                // A deleted file marks its song with state 2 and a failed one sets state 0; each
                // change is saved as soon as that item is reported.
                music.setState(ok ? 2 : 0);
                MusicDataManager.getInstance().updateMusic(music);
            }
        }, new FileDeleter.OnDeleteCompleteListener()
        {
            @Override
            public void onDeleteComplete(List deleteFilePaths, int num)
            {
                // Runs once the deleter reports completion, after the per-item updates.
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().removeMusics(musics);
                // Only these three activity types get a list refresh; any other activity is left
                // as it is.
                if (activity instanceof ActivityEdit)
                {
                    ((ActivityEdit) activity).refreshList();
                } else if (activity instanceof ActivityMusicSetEdit)
                {
                    ((ActivityMusicSetEdit) activity).refreshList();
                } else if (activity instanceof ActivityDuplicatedFinder)
                {
                    ((ActivityDuplicatedFinder) activity).refreshList();
                }
            }
        });
    }

    /**
     * Removes songs from the library without touching their files. Each song's state is set to 0
     * in memory, the batch is saved on a background task, and the UI updates follow on the main
     * thread.
     */
    private void deleteMusicRecords(final Activity activity, final List musics)
    {
        showWaiting(activity);
        // States are changed before the background save so that updateMusics writes the new
        // values.
        for (Object musicObj : musics)
        {
            ((Music) musicObj).setState(0);
        }
        BackgroundTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                MusicDataManager.getInstance().updateMusics(musics);
                MainHandler.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshAfterChange();
                        ToastUtil.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeMusics(musics);
                        if (activity instanceof ActivityEdit)
                        {
                            ((ActivityEdit) activity).refreshList();
                        } else if (activity instanceof ActivityMusicSetEdit)
                        {
                            ((ActivityMusicSetEdit) activity).refreshList();
                        } else if (activity instanceof ActivityDuplicatedFinder)
                        {
                            ((ActivityDuplicatedFinder) activity).refreshList();
                        }
                    }
                });
            }
        });
    }
}
