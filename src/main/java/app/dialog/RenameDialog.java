/*
 * Asks for a file name for a cut video, prefilled from the source MediaItem passed to newInstance
 * as a Parcelable. onCreateView takes the source's base name and extension, proposes a name that
 * is free in the cut directory, and opens the keyboard. On confirm, onClick rejects an empty name
 * or one whose file already exists. Otherwise it closes the dialog and gives the full path to the
 * RenameListener.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;

import common.ImageUtil;

import com.prisario.base.activity.BaseDialogFragment;

import app.storage.MediaPlayerConstants;

import skin.Theme;
import skin.ThemeManager;

import util.FileUtils;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ToastUtil;

import java.io.File;

public class RenameDialog extends BaseDialogFragment implements View.OnClickListener {

    private MediaItem mediaItem;
    /**
     * Taken from the source item in onCreateView. extension is appended to every path built in
     * this class.
     */
    private String name, extension;
    private RenameListener listener;
    private EditText nameEdit;

    public static RenameDialog newInstance(MediaItem item) {
        RenameDialog dialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("dialogEditText".equals(obj)) {
            EditTextLimiter.applyColors((EditText) view, theme.getTextColor(), theme.getTextColor());
            return true;
        }
        return super.applyTheme(theme, obj, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_confirm:
                // Trimmed, so input made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(context, R.string.input_error);
                    return;
                }
                // The path is checked again here because the user may have edited the proposed
                // name. It is built the same way as in uniqueName.
                String path = MediaPlayerConstants.CUT_DIR + File.separator + name + extension;
                if (new File(path).exists()) {
                    ToastUtil.show(context, R.string.name_exist);
                    return;
                }
                // The dialog closes only after both checks pass. On either failure a toast is
                // shown and the dialog stays open for another try.
                dismiss();
                if (listener != null) listener.onRename(path);
                break;
            case R.id.delete_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View root = inflater.inflate(R.layout.video_dialog_cut_video, container, false);
        nameEdit = root.findViewById(R.id.edit);
        ImageUtil.prepareEditText(nameEdit, context);
        root.findViewById(R.id.delete_cancel).setOnClickListener(this);
        root.findViewById(R.id.delete_confirm).setOnClickListener(this);
        if (mediaItem != null) {
            name = FileUtils.getFileName(mediaItem.getPath());
            extension = FileUtils.getExtension(mediaItem.getPath(), true);
            // Starts at index 1, so the first proposal for a source named clip is Cut_clip_1.
            nameEdit.setText(String.valueOf(uniqueName("Cut_" + name, 1)));
            nameEdit.setSelectAllOnFocus(true);
            KeyboardUtils.showKeyboard(nameEdit, context);
        }
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    // Appends "_index" to the name, counting up until no file with that name exists
    private String uniqueName(String name, int index) {
        // Index 1 uses the name as given. Higher indices cut off the previous "_n" at the last
        // underscore. For example, if Cut_clip_1 exists, the call recurses with Cut_clip_1 and
        // index 2, which yields Cut_clip_2. Recursion depth grows with the number of names already
        // taken.
        String temp = index != 1 ? name.substring(0, name.lastIndexOf("_")) : name;
        String filename = temp + "_" + index;
        String path = MediaPlayerConstants.CUT_DIR + File.separator + filename + extension;
        if (new File(path).exists()) {
            return uniqueName(filename, index + 1);
        }
        return filename;
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public interface RenameListener {
        void onRename(String path);
    }
}
