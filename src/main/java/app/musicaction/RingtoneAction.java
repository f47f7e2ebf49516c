/*
 * Confirms setting the selected song as the ringtone. bindDialog puts the quoted song title into
 * the message and highlights it in the current theme color; onConfirm closes the dialog and hands
 * the song to RingtoneHelper.
 */
package app.musicaction;

import android.content.Context;

import com.ezmusicplayer.demo.R;

import skin.ThemeManager;

import app.music.RingtoneHelper;

import app.player4.DurationFormatter;

import app.dialog3.CommonDialog;

public class RingtoneAction extends MusicAction
{
    public RingtoneAction(MusicSelection selection)
    {
        super(selection);
    }

    @Override
    public void bindDialog(CommonDialog dialog)
    {
        Context context = dialog.getActivity();
        dialog.setOkTextRes(R.string.confirm);
        dialog.setTitleRes(R.string.dlg_ringtone);
        // The quotes and the padding spaces are part of the string that gets highlighted, so the
        // highlight matches exactly what is inserted into the message; a title Intro becomes
        // "Intro" with a space on each side.
        String musicName = " \"" + selection.getMusic().getTitle() + "\" ";
        dialog.setMessage(DurationFormatter.highlight(context.getString(R.string.ringtone_tip, musicName),
            musicName, ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
    }

    @Override
    public void onDismiss(CommonDialog dialog)
    {

    }

    @Override
    public void onConfirm(CommonDialog dialog)
    {
        dialog.dismiss();
        // Without a song nothing more happens; the dialog has already been closed.
        if (selection.getMusic() == null)
        {
            return;
        }
        RingtoneHelper.setAsRingtone(dialog.getActivity(), selection.getMusic());
    }
}
