/*
 * Asks whether to leave a running scan, and on confirm calls exitScan when the dialog's context is
 * a ScanMusicActivity. The selection is not read.
 */
package app.musicaction;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ScanMusicActivity;

import app.dialog3.CommonDialog;

public class ScanAction extends MusicAction
{
    public ScanAction(MusicSelection selection)
    {
        super(selection);
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        dialog.setTitleRes(R.string.exit);
        dialog.setMessageRes(R.string.scan_interrupt);
        dialog.setOkTextRes(R.string.exit);
    }

    @Override
    public void onDismiss(CommonDialog dialog)
    {

    }

    @Override
    public void onConfirm(CommonDialog dialog)
    {
        Context context = dialog.getContext();
        // In any other context, confirming does nothing, and this method does not close the
        // dialog.
        if (context instanceof ScanMusicActivity)
        {
            ((ScanMusicActivity) dialog.getContext()).exitScan();
        }
    }
}
