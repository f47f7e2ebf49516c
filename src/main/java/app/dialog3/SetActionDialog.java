/*
 * Bottom sheet of actions for one music set: the header shows its cover, name and a subtitle, and
 * the menu lists the actions that the set's id allows. Selecting an item dismisses the sheet, then
 * opens another screen or dialog, such as AlbumArtworkDialog for artwork, or runs a playback or
 * sharing action. Actions that need the set's songs go through performOnSongs, which loads the
 * list in the background and runs the action on the main thread only when the list is not empty.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.dialog2.BaseBottomSheetDialog.BottomMenuItem;
import app.dialog2.RecyclerMenuSheet;
import app.image.CoverLoader;
import app.musicaction.MusicSelection;
import data.BackgroundTask;
import data.MusicDataManager;
import app.music.MusicSetUtil;
import app.music.PlayerActivityIntents;
import app.music.ShortcutUtil;
import app.player4.AudioController;
import skin.ThemeManager;
import util.ClickGuard;
import util.FileUtils;
import util.MainHandler;
import util.MusicAction;
import util.ToastUtil;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetActionDialog extends ItemImageDialog {
    private static final String KEY_SET = "set";

    /**
     * Read in applyArguments from the parcel stored by newInstance; the header and every menu
     * decision depend on its id.
     */
    private MusicSet musicSet;

    public static SetActionDialog newInstance(MusicSet musicSet) {
        SetActionDialog fragment = new SetActionDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SET, musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    // Loads the songs of the set in the background and runs the action on the main thread
    private void performOnSongs(final MusicAction action) {
        BackgroundTask.execute(new Runnable()
        {
            public void run()
            {
                ArrayList list = MusicDataManager.getInstance().getMusicList(musicSet);
                // For an empty list a toast is shown and the action never runs.
                if (list.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                else {
                    // The action is posted to the main thread instead of running on the loading
                    // thread.
                    MainHandler.getInstance().post(new Runnable()
                    {
                        public void run()
                        {
                            action.perform(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fallback icon for the cover loader: ids -6, -5, -4 and -8 choose between two drawables by
     * isDark, -6 also by whether the set's name lies on external storage; -3, -2, -11 and 1 have
     * one icon each; any other id gets the playlist pair.
     */
    private int getIconResource(MusicSet musicSet, boolean isDark) {
        if (musicSet.getId() == -6) {
            if (FileUtils.isOnExternalStorage(this.musicSet.getName())) {
                if (isDark) {
                    return R.drawable.vector_icon_folder_extra_b;
                }
                return R.drawable.vector_icon_folder_extra;
            } else if (isDark) {
                return R.drawable.vector_icon_folder_b;
            } else {
                return R.drawable.vector_icon_folder;
            }
        } else if (musicSet.getId() == -5) {
            if (isDark) {
                return R.drawable.vector_icon_album_b;
            }
            return R.drawable.vector_icon_album;
        } else if (musicSet.getId() == -4) {
            if (isDark) {
                return R.drawable.vector_icon_artist_b;
            }
            return R.drawable.vector_icon_artist;
        } else if (musicSet.getId() == -8) {
            if (isDark) {
                return R.drawable.vector_icon_genres_b;
            }
            return R.drawable.vector_icon_genres;
        } else if (musicSet.getId() == -3) {
            return R.drawable.icon_recent_add;
        } else {
            if (musicSet.getId() == -2) {
                return R.drawable.icon_recent_play;
            }
            if (musicSet.getId() == -11) {
                return R.drawable.icon_most_play;
            }
            if (musicSet.getId() == 1) {
                return R.drawable.icon_favourite;
            }
            if (isDark) {
                return R.drawable.vector_icon_playlist_b;
            }
            return R.drawable.vector_icon_playlist;
        }
    }

    @Override
    protected void onTitleViewCreated(LayoutInflater inflater, LinearLayout container) {
        super.onTitleViewCreated(inflater, container);
        inflater.inflate(R.layout.dialog_bottom_set_title, container, true);
        ImageView artwork = container.findViewById(R.id.bottom_image);
        TextView title = container.findViewById(R.id.bottom_main_text);
        TextView subtitle = container.findViewById(R.id.bottom_extra_text);
        boolean dark = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        if (this.musicSet.getId() == -6) {
            CoverLoader.loadSetCover(artwork, musicSet, getIconResource(musicSet, dark));
        } else {
            CoverLoader.loadSetCover(artwork, musicSet, getIconResource(musicSet, dark));
        }
        // For id -6 the name is treated as a file path, so the title shows its last segment, e.g.
        // a name of /music/rock shows rock, while the subtitle below shows the full name.
        if (this.musicSet.getId() == -6) {
            title.setText(new File(this.musicSet.getName()).getName());
        } else {
            title.setText(this.musicSet.getName());
        }
        // Subtitle: id -4 uses MusicSetUtil.getSetTitle, id -6 the full name, any other id the
        // formatted song count.
        if (this.musicSet.getId() == -4) {
            subtitle.setText(MusicSetUtil.getSetTitle(this.musicSet));
        } else if (this.musicSet.getId() == -6) {
            subtitle.setText(this.musicSet.getName());
        } else {
            subtitle.setText(MusicSetUtil.formatSongCount(this.musicSet.getMusicCount()));
        }
    }

    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismissAllowingStateLoss();
        // The sheet is dismissed before the switch, and several labels share one branch, e.g.
        // add_to and add_to_list both open the playlist picker.
        switch (item.getTextRes()) {
            case R.string.add_to:
            case R.string.add_to_list:
                if (ClickGuard.isAllowed()) {
                    ActivityPlaylistSelect.startForSet(activity, musicSet);
                }
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.add_to_queue:
                performOnSongs(new MusicAction<ArrayList>() {
                    public boolean perform(ArrayList songs) {
                        AudioController.getInstance().appendMusics(songs);
                        return true;
                    }
                });
                break;
            case R.string.delete:
            case R.string.delete_playlist:
                // Deletion is not done here: a CommonDialog created with 3 and a selection
                // wrapping this set is shown instead.
                CommonDialog.newInstanceWithData(3, new MusicSelection().setMusicSet(musicSet)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.dlg_hide_folder:
                // Hiding sets the folder's hidden flag, then removes its songs from playback by
                // the set's name, all on a background thread.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().setFolderHidden(SetActionDialog.this.musicSet, true);
                        AudioController.getInstance().removeMusicInFolder(SetActionDialog.this.musicSet.getName());
                        ToastUtil.show(SetActionDialog.this.activity, R.string.hidden_folders_tips);
                    }
                });
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, musicSet);
                break;
            case R.string.operation_play:
                performOnSongs(new MusicAction<ArrayList>() {
                    public boolean perform(ArrayList songs) {
                        // Play passes the set itself with 0 and not the loaded list; loading still
                        // means an empty set shows a toast instead of playing.
                        AudioController.getInstance().setMusicSet(SetActionDialog.this.musicSet, 0);
                        return true;
                    }
                });
                break;
            case R.string.play_next:
                performOnSongs(new MusicAction<ArrayList>() {
                    public boolean perform(ArrayList songs) {
                        AudioController.getInstance().appendMusicsToNext(songs);
                        return true;
                    }
                });
                break;
            case R.string.rename:
                NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.rename_playlist:
                RenamePlaylistDialog.newInstance(musicSet).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.share:
            case R.string.share_music:
                performOnSongs(new MusicAction<ArrayList>() {
                    public boolean perform(ArrayList songs) {
                        PlayerActivityIntents.shareMusic(activity, songs);
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public void applyArguments(Bundle arguments) {
        musicSet = arguments.getParcelable(KEY_SET);
    }

    @Override
    protected List getMenuItems() {
        // Play, play next and add to queue are always the first three items; every later item
        // depends on the set id.
        ArrayList menuItems = new ArrayList<>();
        menuItems.add(BottomMenuItem.create(R.string.operation_play, R.drawable.vector_menu_item_play));
        menuItems.add(BottomMenuItem.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        menuItems.add(BottomMenuItem.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
        // Ids above 1 get rename playlist here and delete playlist further down.
        if (musicSet.getId() > 1) {
            menuItems.add(BottomMenuItem.createHideDivider(R.string.rename_playlist, R.drawable.vector_menu_item_rename, true));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11) {
            // The last argument is true for -5, -6, -4 and -8 and false for -3, -2 and -11.
            menuItems.add(BottomMenuItem.createHideDivider(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8));
        }
        if (MusicSetUtil.isSpecialSet(musicSet)) {
            menuItems.add(BottomMenuItem.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            menuItems.add(BottomMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        }
        // Pinned shortcut support decides between the home screen item and the fallback items
        // below, and sets the last argument of the hide-folder item.
        boolean g = ShortcutManagerCompat.isRequestPinShortcutSupported(activity);
        if (musicSet.getId() == -6) {
            menuItems.add(BottomMenuItem.createHideDivider(R.string.dlg_hide_folder, R.drawable.vector_menu_item_hide, !g));
        }
        // Worked case: id 1 passes this test but fails the inner one, so with shortcut support it
        // gets the home screen item with false, and without support it gets neither rename nor
        // add-to, since those need -5, -4, -8 or an id above 1.
        if (musicSet.getId() == -5 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() >= 1) {
            boolean z;
            if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
                z = true;
            } else {
                z = false;
            }
            if (g) {
                menuItems.add(BottomMenuItem.createHideDivider(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen, z));
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                menuItems.add(BottomMenuItem.createHideDivider(R.string.rename, R.drawable.vector_menu_item_rename, z));
            } else if (musicSet.getId() > 1) {
                menuItems.add(BottomMenuItem.createHideDivider(R.string.add_to, R.drawable.vector_menu_item_add_to_queue, z));
            }
        }
        // Share is listed for -5, -6, -4, -8 and every positive id, so id 1 gets it but -3, -2 and
        // -11 do not.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
            menuItems.add(BottomMenuItem.create(R.string.share_music, R.drawable.vector_menu_item_share));
        }
        if (musicSet.getId() > 1) {
            menuItems.add(BottomMenuItem.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }
        // These four ids get the generic delete item, which onMenuItemSelected handles in the same
        // branch as delete_playlist.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            menuItems.add(BottomMenuItem.create(R.string.delete, R.drawable.vector_menu_item_delete));
        }
        return menuItems;
    }
}
