/*
 * Renames a playlist passed as a MusicSet argument. OK rejects an empty or already used name with
 * a toast and keeps the dialog open; otherwise it renames through MusicDataManager, updates the
 * local object, and broadcasts a rename event holding the old and new state plus a
 * playlist-changed notice. The keyboard is shown when the view is built and hidden on dismiss.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import event.MusicSetRenameEvent;

import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ToastUtil;

import app.dialog2.BaseActivityDialog;

import data.MusicDataManager;

import app.player4.AudioController;

import skin.Theme;

public class RenamePlaylistDialog extends BaseActivityDialog implements View.OnClickListener {
    private EditText nameEdit;
    private MusicSet musicSet;

    public static RenamePlaylistDialog newInstance(MusicSet musicSet) {
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            // The field gets the dialog text color and the theme color.
            EditTextLimiter.applyColors((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String name = EditTextLimiter.getText(nameEdit, false);
            // An empty name shows an error and leaves the dialog open for another try.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(context, R.string.equalizer_edit_input_error);
                return;
            }
            if (MusicDataManager.getInstance().isPlaylistNameExists(name)) {
                ToastUtil.show(context, R.string.name_exist);
                return;
            }
            // The copy is taken before renaming so the event still carries the old name.
            MusicSet oldMusicSet = new MusicSet();
            oldMusicSet.copyFrom(musicSet);
            MusicDataManager.getInstance().renameMusicSet(musicSet, name);
            // The local object is updated after the manager rename so the event's new set shows
            // the new name.
            musicSet.setName(name);
            ToastUtil.show(context, R.string.rename_success);
            AudioController.getInstance().notifyListeners(new MusicSetRenameEvent(oldMusicSet, musicSet));
            AudioController.getInstance().notifyPlayListChanged();
            // The dialog closes only after a successful rename.
            dismiss();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            musicSet = getArguments().getParcelable("set");
        }
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Names are limited to 120 characters.
        EditTextLimiter.setMaxLength(nameEdit, 120);
        KeyboardUtils.showKeyboard(nameEdit, context);
        ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.rename_playlist);
        // The field starts with the playlist's current name.
        nameEdit.setText(musicSet.getName());
        ViewGroup content = ((BaseActivity) context).findViewById(android.R.id.content);
        // Posted so the activity content clears its focus after the pending layout work runs.
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return view;
    }


    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The keyboard is hidden on every dismiss path, including cancel and back.
        KeyboardUtils.hideKeyboard(nameEdit, context);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
