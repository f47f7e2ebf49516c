/*
 * Shows a delete confirmation for one media item, a list of items or a whole set, depending on
 * which argument the factory method stored, and passes the chosen items to
 * HiddenMediaHelper.deleteMedia. readArguments must run first in onCreateView because it fills
 * mode, title, message and, for lists, musicType. The ImageView deleteCheckBox works as a toggle
 * through its selected state. Its row is shown only when the user may choose whether the file
 * itself is removed. On confirm, the argument bundle is read again to build the item list, and on
 * any dismissal a VideoPlayActivity host may resume playback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.VideoPlayActivity;

import app.db.MediaDao;
import app.playback.VideoController;
import app.storage.HiddenMediaHelper;

import cache.AlertDialogWrapper;

import com.prisario.base.activity.BaseDialogFragment;

import skin.Theme;
import skin.ThemeManager;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteMediaDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Row holding the delete-file toggle and its label; setExtraVisible shows or hides it.
	 */
	private View extraLayout;
	private int mode;
	private String message;
	private String title;
	private ImageView deleteCheckBox;
	/**
	 * Type passed to deleteMedia. It stays -1 until readArguments reads it for a list, or until
	 * the OK handler takes it from the item or the set.
	 */
	private int musicType = -1;

    /**
     * The from_file_manager flag preselects the delete-file toggle and hides its row in
     * onCreateView.
     */
    public static DeleteMediaDialog newInstanceForItem(MediaItem item, boolean fromFileManager) {
		Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putBoolean("from_file_manager", fromFileManager);
        bundle.putParcelable("music", item);
		DeleteMediaDialog dialog = new DeleteMediaDialog();
        dialog.setArguments(bundle);
		return dialog;
	}

    /**
     * The list must hold at least one item, because onCreateView and onClick read the selected
     * state of its first element.
     */
    public static DeleteMediaDialog newInstanceForList(ArrayList<MediaItem> mediaItems, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putParcelableArrayList("musics", mediaItems);
        bundle.putInt("type", type);
        DeleteMediaDialog dialog = new DeleteMediaDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static DeleteMediaDialog newInstanceForSet(MediaSet mediaSet) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putParcelable("set", mediaSet);
        DeleteMediaDialog dialog = new DeleteMediaDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Reorders the flags into HiddenMediaHelper's parameter order of type, forever, then
     * deleteFile.
     */
    private void deleteMusics(List<MediaItem> musics, boolean deleteFile, boolean forever, int type) {
        HiddenMediaHelper.deleteMedia(activity, musics, type, forever, deleteFile);
    }

	private void readArguments() {
		Bundle bundle = getArguments();
		// Every factory stores mode 1, so any other value means the arguments did not come from
		// them.
		mode = bundle.getInt("mode");

		if (mode == 1) {
			title = getString(R.string.video_equalizer_edit_delete);
		} else {
			throw new IllegalArgumentException("Illegal mode : " + mode);
		}

        MediaItem item = bundle.getParcelable("music");
        MediaSet set = bundle.getParcelable("set");

        if (item != null) {
            message = getString(R.string.video_dlg_delete_file_tip, item.getTitle());
        } else if (set != null) {
            // A set with visibility 0 gets the album wording; any other value gets the folder
            // wording.
            if (set.getVisibility() == 0) {
                message = getString(R.string.dlg_delete_album_tip, set.getName());
            } else {
                message = getString(R.string.video_delete_video_folder_message, set.getName());
            }
        } else {
            // Only the list path stores "type". Type 0 picks the delete_musics text and any other
            // value picks video_delete_video.
            musicType = bundle.getInt("type");
            message = musicType == 0 ? getString(R.string.delete_musics) : getString(R.string.video_delete_video);
        }
	}

	@Override
	public boolean applyTheme(Theme theme, Object object, View view) {
		// For tagged message views, the main message text gets the primary dialog text color,
		// while other text and icons get the secondary color. Returning true skips the base
		// handling.
		if ("dialogMessage".equals(object)) {
			if (view instanceof TextView) {
				int textColor = view.getId() == R.id.dialog_message
						&& mode == 1 ?  theme.getDialogTextColor():theme.getDialogSecondaryTextColor();
				  ((TextView) view).setTextColor(textColor);
			} else if (view instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) view,
						ColorStateList.valueOf( theme.getDialogSecondaryTextColor()));
			}
			return true;
		}else if ("dialogSmallView".equals(object)){
            // Colors here depend only on a light or dark theme. This branch has no return, so the
            // base applyTheme still runs afterward and supplies the result.
            if (view instanceof TextView) {
                int textColor = theme.isLightTheme() ? 0x8AFFFFFF : 0xFF585858;
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                int tinColor = theme.isLightTheme() ? 0x4FFFFFFF : 0x61000000;
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils.createColorStateList(tinColor, theme.getThemeColor()));
            }
        }
		return super.applyTheme(theme, object, view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel falls through to dismiss without deleting anything.
		case R.id.dialog_button_cancel:
			break;
		case R.id.dialog_button_ok:
			// Clears the resume flag before deleting, so onDismiss does not resume playback.
			if (activity instanceof VideoPlayActivity) {
				((VideoPlayActivity) activity).setResumeAfterDialog(false);
			}
			if (this.mode == 1) {
                List<MediaItem> medias;
                boolean fromFile;
                MediaItem mediaItem = getArguments().getParcelable("music");
                MediaSet mediaSet = getArguments().getParcelable("set");
                medias = getArguments().getParcelableArrayList("musics");
                boolean isDelete = deleteCheckBox.isSelected();
                // fromFile is decided per argument kind: a single item uses its own selected flag,
                // a set never sets it, and a list uses its first item's flag.
                fromFile = mediaItem != null && mediaItem.isSelected();
                if (mediaItem != null) {
                    medias = new ArrayList<>(1);
                    medias.add(mediaItem);
                    musicType = mediaItem.getType();
                } else if (mediaSet != null) {
                    medias = MediaDao.getSetItems(mediaSet.getVisibility(), mediaSet, false);
                    musicType = mediaSet.getVisibility();
                } else {
                    fromFile = medias.get(0).isSelected();
                }
                // Example: opened from a file manager with an unselected item, the toggle starts
                // selected and its row hidden, so fromFile is false and deleteMusics gets
                // deleteFile true, forever false. A set always has the row hidden and the toggle
                // unselected, giving deleteFile false, forever false.
                if (medias != null) {
                    if (fromFile) {
                        deleteMusics(medias, true, true, musicType);
                    } else {
                        deleteMusics(medias, isDelete, false, musicType);
                    }
                }
            } else {
                throw new IllegalArgumentException("Illegal mode : " + mode);
            }
			break;
		// Tapping the toggle or its label flips the selected state and returns early, so the
		// dialog stays open.
		case R.id.dialog_commen_delete_tip:
		case R.id.dialog_commen_delete_select:
			deleteCheckBox.setSelected(!deleteCheckBox.isSelected());
			return;
		}
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come first, since the mode, title and message it fills are used just below.
		readArguments();
		View view = inflater.inflate(R.layout.video_dialog_commen, null);
		TextView messageText = view.findViewById(R.id.dialog_message);
		messageText.setText(message);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		extraLayout = view.findViewById(R.id.dialog_commen_extra_layout);
		deleteCheckBox = extraLayout.findViewById(R.id.dialog_commen_delete_select);
		deleteCheckBox.setOnClickListener(this);
		extraLayout.findViewById(R.id.dialog_commen_delete_tip).setOnClickListener(this);
        MediaItem item = getArguments().getParcelable("music");
        List<MediaItem> medias = getArguments().getParcelableArrayList("musics");
        boolean checked = getArguments().getBoolean("from_file_manager", false);
        deleteCheckBox.setSelected(checked);
        boolean visible = false;
        // The row appears only when the dialog was not opened from a file manager and the single
        // item, or the first list item, is unselected. A set has neither argument, so its row
        // stays hidden.
        if (mode == 1 && !checked) {
            boolean itemVisible = item != null && !item.isSelected();
            visible = (medias != null && !medias.get(0).isSelected()) || itemVisible;
        }
        setExtraVisible(visible);

		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view,this);
        return view;
	}

	@Override
	public void onDestroyView() {
		// Releases the AlertDialogWrapper hold for this activity before the base teardown runs.
		AlertDialogWrapper.release(activity);
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Resumes playback only when the player was playing before this dialog opened.
		if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isResumeAfterDialog()) {
			VideoController.getInstance().playOrToggle();
		}
	}
	
	public void setExtraVisible(boolean visible) {
	    // GONE also frees the row's space in the layout.
	    extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
