/*
 * Offers rename and delete for one subtitle or lyric file passed in the arguments. A tap on either
 * row closes this menu and opens a follow-up alert built through DialogFactory. Delete asks for
 * confirmation and then calls HiddenMediaHelper.deleteSubtitle. Rename validates the typed name,
 * keeps the file's extension and checks for a clash before calling
 * HiddenMediaHelper.renameSubtitle. The title text depends on the file's priority.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.music.activity.base.BMusicActivity;

import cache.AlertDialog;

import app.music.DialogFactory;

import skin.ColorUtils;
import skin.Theme;
import skin.ThemeManager;

import app.storage.HiddenMediaHelper;

import com.prisario.base.activity.BaseDialog;

import util.DrawableUtils;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ObjectUtils;
import util.ToastUtil;
import util.ViewUtils;

import java.io.File;

public class LyricFileDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Read from the arguments in onCreateView and used by both follow-up dialogs.
	 */
	private VideoSubtitleFile lyricFile;

	public static LyricFileDialog newInstance(VideoSubtitleFile file) {
		LyricFileDialog dialog = new LyricFileDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("LyricFile", file);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * The positive listener dismisses the confirmation first and only then deletes the file shown
	 * in the message.
	 */
	private void showDeleteConfirm(final VideoSubtitleFile file) {
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = ((BMusicActivity)activity).getString(R.string.video_dlg_delete_file);
        builder.message = ((BMusicActivity)activity).getString(R.string.video_dlg_delete_file_tip, file.getFileName());
		builder.positiveText = ((BMusicActivity)activity).getString(R.string.ok);
        builder.negativeText = ((BMusicActivity)activity).getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HiddenMediaHelper.deleteSubtitle(activity, file);
            }
        };
        AlertDialog.show(activity, builder);
    }

    private void showRenameDialog(final VideoSubtitleFile file) {
        // The edit text is created from the file's full path, and the OK handler reads whatever
        // name the user leaves in it.
        final EditText editText = DialogFactory.createRenameEditText(getLayoutInflater(), activity, file.getFilePath());
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = ((BMusicActivity) activity).getString(R.string.video_equize_edit_rename);
        builder.contentView = editText;
        builder.inputType = 37;
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        };
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextLimiter.getText(editText, false);
                // An empty name shows a toast and returns before dismiss, so the input dialog
                // stays open for another try.
                if (ObjectUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.video_equize_edit_input_error);
                    return;
                }
                dialog.dismiss();
                // Renamed files keep the original extension, or get ".lrc" if there was none.
                String path = file.getFilePath();
                // Example: for "/sub/movie.srt" the last dot comes after the last separator, so
                // ".srt" is kept. For "/sub.d/movie" the only dot sits in the folder name, before
                // the separator, so ".lrc" is used.
                int dot = path.lastIndexOf('.');
                String ext = dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot) : ".lrc";
                File newFile = new File(file.getParentPath(), name + ext);
                // The input dialog is already closed at this point, so a clashing name only shows
                // a toast and nothing is renamed.
                if (newFile.exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                HiddenMediaHelper.renameSubtitle(activity, file, newFile.getAbsolutePath());
            }
        };
        builder.positiveText = ((BMusicActivity) activity).getString(R.string.ok).toUpperCase();
        builder.positiveListener = okListener;
        builder.negativeText = ((BMusicActivity) activity).getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        // Hides the soft keyboard however the rename dialog closes, whether through OK, cancel or
        // another dismissal.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        AlertDialog.show(activity, builder);
    }

	@Override
	public boolean applyTheme(Theme theme, Object object,View view) {
		// Tagged text buttons get the theme's text color and a ripple that is transparent at rest
		// and uses the pressed color on touch. Returning true skips the base handling.
		if ("dialogTextButton".equals(object)) {
			((TextView)view).setTextColor(ColorUtils.getTextColor(isLightTheme()));
            ViewUtils.setBackground(view,DrawableUtils.createRippleDrawable(Color.TRANSPARENT, ColorUtils.getPressedColor(isLightTheme())));
            return true;
		}
		return super.applyTheme(theme, object, view);
	}

	/**
	 * Plain pair of a display name and a file path, both fixed by the constructor.
	 */
	public static class LyricFileInfo {

		private String name;
		private String path;

		public LyricFileInfo(String name, String path) {
			this.name = name;
			this.path = path;
		}

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

	}

	@Override
	public void onClick(View v) {
		// Closes this menu on any click, then opens the follow-up alert for the tapped row.
		dismiss();
		if (v.getId() ==R.id.lyric_rename ) {
			showRenameDialog(lyricFile);
		} else if (v.getId() == R.id.lyric_delete) {
			showDeleteConfirm(lyricFile);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			lyricFile = getArguments().getParcelable("LyricFile");
		}
		View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getPriority() == 0 ? R.string.edit_lyric : R.string.video_edit_subtitle);
		view.findViewById(R.id.lyric_rename).setOnClickListener(this);
		view.findViewById(R.id.lyric_delete).setOnClickListener(this);
		return view;
	}
}
