/*
 * Controls the library section of the settings screen: dark mode, page effect, accent color, tab
 * order and a playlist tools menu. The constructor looks up the views and routes their clicks to
 * onClick, which opens the matching dialog or flips the theme; the playlist menu then dispatches
 * to backup, recovery or empty-playlist cleanup. The dark-mode switch is not ticked on click;
 * onThemeChanged sets it from the theme it receives.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PreferenceItemView;

import skin.Theme;

import app.theme.NightTheme;
import app.theme.ThemeManager;
import app.dialog3.AccentColorPickerDialog;
import app.dialog3.BackupRecoveryDialog;
import app.dialog3.PageEffectDialog;
import app.dialog3.TabManagerDialog;
import app.audioui.MainTabHelper;
import app.music.DialogFactory;
import app.player4.AudioController;
import app.stats.PlaylistBackupManager;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import data.BackgroundTask;
import data.MusicDataManager;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LibraryPreferenceController extends BasePreferenceController implements View.OnClickListener {
    private PreferenceItemView darkMode;

    public LibraryPreferenceController(BaseActivity activity) {
        super(activity);
        darkMode = activity.findViewById(R.id.preference_dark_mode);
        darkMode.setOnClickListener(this);
        activity.findViewById(R.id.preference_page_effect).setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        PreferenceItemView libraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary puts the tab names from MainTabHelper into the library_order_custom_tip
        // string when the controller is built.
        libraryOrder.setSummeryOn(getLibraryOrderSummary());
        libraryOrder.setOnClickListener(this);
        activity.findViewById(R.id.preference_play_list_settings).setOnClickListener(this);
    }

    private void backupPlaylists() {
        PlaylistBackupManager.getInstance().backup();
    }

    private void deleteEmptyPlaylists() {
        // Scanning and deleting run inside BackgroundTask.execute, and the toast and
        // playlist-change notification are issued from the same task after the loop.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<MusicSet> setList = MusicDataManager.getInstance().getPlaylists(false);
                boolean found = false;
                for (MusicSet set : setList) {
                    // Sets with an id of 1 or lower are always kept, even when empty, and any set
                    // that still holds music is skipped; for example ids 0, 1 and an empty id-5
                    // list leave only id 5 to delete.
                    if (set.getId() <= 1 || set.getMusicCount() != 0) {
                        continue;
                    }
                    MusicDataManager.getInstance().deleteMusicSet(set);
                    found = true;
                }
                // One notification covers all deletions; when nothing was deleted, listeners are
                // not notified and a failure toast is shown instead.
                if (found) {
                    ToastUtil.show(activity, R.string.delete_success);
                    AudioController.getInstance().notifyPlayListChanged();
                } else {
                    ToastUtil.show(activity, R.string.list_delete_empty_failed);
                }
            }
        });
    }

    private void showRecoveryDialog() {
        BackupRecoveryDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }

    private String getLibraryOrderSummary() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getTabNames());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Any NightTheme subclass counts as dark, so the switch follows the theme passed in rather
        // than its own click state.
        darkMode.setSelected(theme instanceof NightTheme);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_page_effect) {
            PageEffectDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_library_order) {
            TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = ThemeManager.getInstance();
            // 99 is the type of the night theme
            themeManager.setNightMode(themeManager.getCurrentTheme().getType() != 99);
        } else if (view.getId() == R.id.preference_accent_color) {
            new AccentColorPickerDialog().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_play_list_settings) {
            List<String> tmpList = new ArrayList<>(3);
            tmpList.add(activity.getString(R.string.list_backup));
            tmpList.add(activity.getString(R.string.list_recovery));
            tmpList.add(activity.getString(R.string.list_delete_empty));
            ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
            builder.items = tmpList;
            // -1 leaves every item unchecked, since these entries are actions rather than a
            // choice.
            builder.checkedIndex = -1;
            builder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Wrapped dialogs, this list among them, are closed before acting; positions
                    // follow the order the three items were added.
                    AlertDialogWrapper.dismissAll();
                    if (position == 0) {
                        backupPlaylists();
                    } else if (position == 1) {
                        showRecoveryDialog();
                    } else if (position == 2) {
                        deleteEmptyPlaylists();
                    }
                }
            };
            ListDialog.show(activity, builder);

        }
    }
}
