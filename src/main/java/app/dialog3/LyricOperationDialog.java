/*
 * Shows a two-item menu for a lyric file passed in through the fragment arguments, and on a tap
 * hands the host activity and the file to static helpers that build the follow-up alert. Confirmed
 * changes go through runFileChange, which touches the file on a background thread and then returns
 * to the main thread to toast and update the host. Because the helpers are static and take the
 * activity as a parameter, nothing after the tap depends on this fragment still being alive.
 */
package app.dialog3;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import java.io.File;

import app.music.DialogFactory;
import cache.AlertDialog;
import data.BackgroundTask;
import util.EditTextLimiter;
import util.FileUtils;
import util.KeyboardUtils;
import util.MainHandler;
import util.ObjectUtils;
import util.ToastUtil;

/**
 * Menu for one lyric file of the lyric list or the lyric browser, offering rename and delete.
 * Each action opens its own alert after this menu is dismissed; when the file changed, the screen
 * that opened the menu reloads.
 */
public class LyricOperationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; it stays null when the dialog was built without
     * arguments.
     */
    private LyricFile lyricFile;

    /**
     * The file travels as a Parcelable under the key "LyricFile", which onCreateView reads back,
     * so it is still there when the fragment is recreated.
     */
    public static LyricOperationDialog newInstance(LyricFile file) {
        LyricOperationDialog dialog = new LyricOperationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", file);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.edit_lyric);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The host activity is kept, as this fragment is gone once dismissed.
        Activity host = activity;
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(host, lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteConfirm(host, lyricFile);
        }
    }

    private static void showDeleteConfirm(final Activity host, final LyricFile file) {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(host);
        builder.title = host.getString(R.string.video_dlg_delete_file);
        builder.message = host.getString(R.string.delete_file_tip, FileUtils.getFileName(file.getPath()));
        builder.positiveText = host.getString(R.string.ok);
        builder.negativeText = host.getString(R.string.cancel);
        // The confirmation closes before the work starts, and the null new path tells
        // runFileChange to delete rather than rename.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            runFileChange(host, file.getPath(), null);
        };
        AlertDialog.show(host, builder);
    }

    private static void showRenameDialog(final Activity host, final LyricFile file) {
        final EditText editText = DialogFactory.createRenameEditText(host.getLayoutInflater(), host, file.getPath());
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(host);
        builder.title = host.getString(R.string.rename);
        builder.contentView = editText;
        builder.inputType = 37;
        builder.positiveText = host.getString(R.string.ok).toUpperCase();
        builder.negativeText = host.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.positiveListener = (dialog, which) -> {
            // An empty name keeps the dialog open; an existing target file renames nothing.
            String name = EditTextLimiter.getText(editText, false);
            if (ObjectUtils.isEmpty(name)) {
                ToastUtil.show(host, R.string.equalizer_edit_input_error);
                return;
            }
            dialog.dismiss();
            // The new file stays in the old file's folder and always gets the .lrc extension, e.g.
            // /lyrics/song.lrc renamed to "intro" becomes /lyrics/intro.lrc, while typing
            // "intro.lrc" gives intro.lrc.lrc.
            File newFile = new File(FileUtils.getParentPath(file.getPath()), name + ".lrc");
            // This check runs after the alert is dismissed, so a name clash closes the input and
            // only shows a toast; the user must open the menu again to retry.
            if (newFile.exists()) {
                ToastUtil.show(host, R.string.name_exist);
                return;
            }
            runFileChange(host, file.getPath(), newFile.getAbsolutePath());
        };
        // Runs on every way the alert closes, including cancel and the dismiss calls above, so the
        // keyboard opened for the text field does not stay up.
        builder.dismissListener = (DialogInterface dialog) -> KeyboardUtils.hideKeyboard(editText, host);
        AlertDialog.show(host, builder);
    }

    /**
     * Renames the file at oldPath to newPath, or deletes it when newPath is null, off the main
     * thread, then tells the user and reloads the host screen.
     */
    private static void runFileChange(final Activity host, final String oldPath, final String newPath) {
        BackgroundTask.execute(() -> {
            File file = new File(oldPath);
            // File.delete and File.renameTo report failure by returning false rather than
            // throwing, and that flag alone decides which toast appears.
            boolean success = newPath == null ? file.delete() : file.renameTo(new File(newPath));
            // Toasts and the host callbacks touch views, so the result is posted back to the main
            // thread.
            MainHandler.getInstance().post(() -> {
                if (!success) {
                    ToastUtil.show(host, R.string.failed);
                    return;
                }
                ToastUtil.show(host, newPath == null ? R.string.delete_success : R.string.rename_success);
                // The lyric list gets both paths (newPath is null after a delete) so it can update
                // its own entry; the browser reloads in full; any other host only sees the toast.
                if (host instanceof ActivityLyricList) {
                    ((ActivityLyricList) host).onLyricChanged(oldPath, newPath);
                } else if (host instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) host).refresh();
                }
            });
        });
    }
}
