/*
 * Offers to restore or delete the folder of a music entry, with the text and buttons chosen by the
 * entry's state. A state other than 1 shows the delete tip and a delete button; state 1 shows the
 * hidden tip and hides delete. Restore updates the data store on a background thread and then
 * tells the audio controller that the play list changed. Delete closes this dialog and opens a
 * CommonDialog in mode 1, bound to the music and a directory set.
 */
package app.dialog3;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog2.BaseActivityDialog;
import app.music.MusicSetUtil;
import app.musicaction.MusicSelection;
import app.player4.AudioController;
import data.MusicDataManager;
import executor.BackgroundExecutor;
import skin.Theme;
import util.DensityUtil;
import util.DrawableUtils;
import util.FileUtils;
import util.ViewUtils;

import java.io.File;

public class DirectoryRestoreDialog extends BaseActivityDialog implements View.OnClickListener {

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Set once a delete or restore click has been handled, so repeated taps before the dismissal
     * completes do nothing.
     */
    private Music music;
    private boolean actionTaken;

    private void showDeleteConfirm() {
        // The selection holds the music plus a directory set built for the host activity, and it
        // reaches CommonDialog through DialogDataStore.
        CommonDialog.newInstanceWithData(1,
                new MusicSelection().setMusic(music).setMusicSet(MusicSetUtil.createMusicDirectorySet(activity)))
                .show(activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // For a state other than 1, the entry itself is rewritten with state 1 and a state
                // time of zero. Otherwise, the folder holding the file, taken as the parent of its
                // path, is marked as not hidden.
                if (music.getState() != 1) {
                    music.setState(1);
                    music.setStateTime(0);
                    MusicDataManager.getInstance().updateMusic(music);
                } else {
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setPath(FileUtils.getParentPath(music.getPath()));
                    MusicDataManager.getInstance().setFolderHidden(musicSet, false);
                }
                // This runs on the background thread after either branch, so listeners are told
                // only after the store has been updated.
                AudioController.getInstance().notifyPlayListChanged();
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        if ("directoryButton".equals(data)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x22FFFFFF, radius));
            return true;
        } else if ("dialogClose".equals(data)) {
            // The close icon's tint follows the theme's light flag, and the icon gets a circular
            // background using the pressed colour.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? Integer.MIN_VALUE : 0x80FFFFFF));
            ViewUtils.setBackground(view, DrawableUtils.createCircleSelector(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, data, view);
    }

    @Override
    public void onClick(View view) {
        // Only the first delete or restore click is handled
        if (view.getId() == R.id.dialog_directory_delete) {
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                showDeleteConfirm();
                return;
            }
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                restoreDirectory();
                return;
            }
        } else if (view.getId() == R.id.dialog_close) {
            // Close is not guarded by actionTaken, so it dismisses on every tap.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; if they are missing, getArguments returns null
        // and this line throws.
        music = getArguments().getParcelable("Music");
        View view = layoutInflater.inflate(R.layout.dialog_directory_restore, null);
        TextView title = view.findViewById(R.id.dialog_title);
        // The title is the last segment of the music file's path.
        title.setText(new File(music.getPath()).getName());
        TextView content = view.findViewById(R.id.dialog_message);
        if (music.getState() != 1) {
            content.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            content.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }
}
