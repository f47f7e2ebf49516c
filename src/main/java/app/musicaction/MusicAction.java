/*
 * Base class for the confirm-dialog actions on songs and sets. createAction picks a subclass from
 * a numeric id; the dialog code then calls bindDialog to fill its text, and onConfirm or onDismiss
 * depending on the user's choice. Subclasses share the MusicSelection passed to the constructor
 * and two helpers: one shows a waiting dialog, the other closes open dialogs after a change.
 */
package app.musicaction;

import android.app.Activity;

import com.ezmusicplayer.demo.R;

import app.dialog3.CommonDialog;

import util.MainHandler;

import executor.BackgroundExecutor;

import cache.AlertDialogWrapper;

import widget.LoadingDialog;

public abstract class MusicAction
{
    protected MusicSelection selection;

    public MusicAction(MusicSelection selection)
    {
        this.selection = selection;
    }

    /**
     * Ids 1 to 6 map to actions and any other id returns null. Id 1 becomes a directory delete
     * only for a set whose id is -16. Id 3 deletes a set with a positive id as a whole; otherwise
     * it falls back to a plain song delete.
     */
    public static MusicAction createAction(int id, MusicSelection selection)
    {
        if (id == 1)
        {
            return new DeleteAction(selection, selection.getMusicSet() != null && selection.getMusicSet().getId() == -16);
        } else if (id == 5)
        {
            return new ScanAction(selection);
        } else if (id == 2)
        {
            return new RemoveAction(selection);
        } else if (id == 4)
        {
            return new ClearAction(selection);
        } else if (id == 6)
        {
            return new RingtoneAction(selection);
        } else if (id == 3)
        {
            if (selection.getMusicSet() != null && selection.getMusicSet().getId() > 0)
                return new DeleteSetAction(selection);
            return new DeleteAction(selection, false);
        }
        return null;
    }

    // Dismisses on the main thread, posting there when called from elsewhere
    protected void refreshAfterChange()
    {
        // On the main thread the dismissal happens at once, before this method returns.
        if (BackgroundExecutor.isMainThread())
            AlertDialogWrapper.dismissAll();
        else
            MainHandler.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialogWrapper.dismissAll();
                }
            });
    }

    protected void showWaiting(Activity activity)
    {
        // activity must be non-null, because its string resource is read here.
        LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
    }

    public abstract void bindDialog(CommonDialog dialog);

    public abstract void onDismiss(CommonDialog dialog);

    public abstract void onConfirm(CommonDialog dialog);
}
