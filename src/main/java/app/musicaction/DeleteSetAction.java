/*
 * Deletes a whole music set after confirmation. bindDialog closes the dialog when there is no set
 * or the set id is negative. onConfirm shows a waiting indicator and runs the database delete and
 * the follow-up notifications together in one BackgroundTask.
 */
package app.musicaction;

import android.app.Activity;
import android.content.Context;

import event.MusicSetEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.MusicSet;

import util.ToastUtil;

import app.player4.AudioController;

import data.BackgroundTask;
import data.MusicDataManager;

import app.dialog3.CommonDialog;

public class DeleteSetAction extends MusicAction
{
    public DeleteSetAction(MusicSelection selection)
    {
        super(selection);
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        MusicSet musicSet = selection.getMusicSet();
        // Any id below 0, such as -2, closes the dialog before its text is filled.
        if (musicSet == null || musicSet.getId() < 0)
        {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        dialog.setTitleRes(R.string.delete);
        dialog.setMessage(context.getString(R.string.list_delete_msg, musicSet.getName()));
        dialog.setOkTextRes(R.string.delete);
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
                MusicDataManager.getInstance().deleteMusicSet(selection.getMusicSet());
                // refreshAfterChange checks the current thread itself, so it can be called from
                // inside the task.
                refreshAfterChange();
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyPlayListChanged();
                // A MusicSetEvent is sent only for positive ids. bindDialog already rejects
                // negative ids, so this check only skips id 0.
                if (selection.getMusicSet().getId() > 0)
                    AudioController.getInstance().notifyListeners(new MusicSetEvent(selection.getMusicSet()));
            }
        });
    }
}
