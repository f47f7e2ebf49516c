/*
 * Bottom-sheet menu for one MusicSet, built from the set's id and sent to playback, playlist,
 * editing and artwork screens. getMenuItems picks entries by comparing the set id with fixed
 * values, and onMenuItemSelected dispatches on the chosen entry's text resource, so each entry's
 * string must match one case. applyArguments reads the set under the same "set" key that
 * newInstance writes. The queue, play-next and shuffle actions load the set's songs on a
 * BackgroundTask and post the AudioController call to the main thread. Deleting asks for
 * confirmation first, then deletes in the background, notifies the player and may leave the album
 * screen.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.dialog2.BaseBottomSheetDialog.BottomMenuItem;
import app.dialog2.RecyclerMenuSheet.ItemSpec;

import app.musicaction.MusicSelection;

import cache.AlertDialog;
import cache.AlertDialogWrapper;

import data.BackgroundTask;
import data.MusicDataManager;

import executor.BackgroundExecutor;

import app.music.DialogFactory;
import app.music.PlayerActivityIntents;
import app.music.ShortcutUtil;

import app.player4.AudioController;

import util.ClickGuard;
import util.MainHandler;
import util.ToastUtil;

import widget.LoadingDialog;

import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends ItemImageDialog {
    /**
     * Filled by applyArguments; getMenuItems and every action read it.
     */
    private MusicSet musicSet;

    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        dialog.setArguments(args);
        return dialog;
    }

    // Dismisses the open dialogs on the main thread.
    private void dismissDialogs() {
        // On the main thread the dialogs are closed at once; from a background thread, such as the
        // delete task, the call is posted to the main handler instead.
        if (BackgroundExecutor.isMainThread()) {
            AlertDialogWrapper.dismissAll();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    AlertDialogWrapper.dismissAll();
                }
            });
        }
    }

    @Override
    protected void onMenuItemSelected(ItemSpec item) {
        // The menu closes before any action runs; dismissAllowingStateLoss avoids an exception if
        // the state was already saved.
        dismissAllowingStateLoss();
        switch (item.getTextRes()) {
            case R.string.add_songs:
                ActivityMusicSelect.launch(activity, musicSet);
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.add_to_list:
                // An empty set only shows a toast; ClickGuard can also drop the selection, and
                // then nothing happens.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    break;
                } else if (ClickGuard.isAllowed()) {
                    ActivityPlaylistSelect.startForSet(activity, musicSet);
                    break;
                }
                break;
            case R.string.add_to_queue:
                // The song list is loaded off the main thread; the empty check, the toast showing
                // the count and appendMusics run on the main thread after the load.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                ToastUtil.show(activity, ((BMusicActivity) activity).getString(R.string.enqueue_msg_count, Integer.valueOf(musics.size())));
                                AudioController.getInstance().appendMusics(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.clear:
                // Clearing opens CommonDialog with mode 4 and a selection that wraps the whole
                // set, but only when the set has songs.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    break;
                }
                CommonDialog.newInstanceWithData(4, new MusicSelection().setMusicSet(musicSet)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.delete_playlist:
                AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
                builder.title = ((BMusicActivity) activity).getString(R.string.delete);
                builder.message = ((BMusicActivity) activity).getString(R.string.list_delete_msg, musicSet.getName());
                builder.negativeText = ((BMusicActivity) activity).getString(R.string.cancel);
                builder.positiveText = ((BMusicActivity) activity).getString(R.string.delete);
                // Confirming closes the open alert dialogs, shows a loading dialog and runs the
                // delete in the background; dismissDialogs then closes dialogs again from that
                // thread before the player is notified.
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogWrapper.dismissAll();
                        LoadingDialog.show(activity, ((BMusicActivity) activity).getString(R.string.common_waiting));
                        BackgroundTask.execute(new Runnable() {
                            public void run() {
                                MusicDataManager.getInstance().deleteMusicSet(musicSet);
                                dismissDialogs();
                                ToastUtil.show(activity, R.string.delete_success);
                                AudioController.getInstance().notifyPlayListChanged();
                                MainHandler.getInstance().post(new Runnable() {
                                    public void run() {
                                        // Only when the menu was opened from ActivityAlbumMusic
                                        // does the screen go back after the delete, done on the
                                        // main thread.
                                        if (activity instanceof ActivityAlbumMusic) {
                                            ((BMusicActivity) activity).onBackPressed();
                                        }
                                    }
                                });
                            }
                        });
                    }
                };
                AlertDialog.show(activity, builder);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.play_next:
                // Play next loads the set's songs in the background and then inserts them after
                // the current track on the main thread; unlike add to queue, an empty list is not
                // checked here.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.rename:
            // Both rename entries open the same dialog in mode 1.
            case R.string.rename_playlist:
                NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.select:
                // This is the only case that checks musicSet for null before counting its songs.
                if (musicSet == null || musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    break;
                } else {
                    ActivityEdit.open(activity, musicSet, null, 0);
                    break;
                }
            case R.string.shuffle_all:
                // Shuffle all passes the set and its loaded songs to fillEmptyQueue on the main
                // thread.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                AudioController.getInstance().fillEmptyQueue(musicSet, musics);
                            }
                        });
                    }
                });
                break;
            case R.string.sort_by:
                AlbumSortDialog2.newInstance(musicSet).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            default:
        }
    }

    @Override
    public void applyArguments(Bundle bundle) {
        this.musicSet = bundle.getParcelable("set");
    }

    @Override
    protected List getMenuItems() {
        List items = new ArrayList<>();
        // Items are added in display order, and select is always first.
        items.add(BottomMenuItem.create(R.string.select, R.drawable.vector_menu_item_select));
        // Ids other than -1 get play next; the same flag also gates the home-screen shortcut.
        boolean allowPlayNext = this.musicSet.getId() != -1;
        if (allowPlayNext) {
            items.add(BottomMenuItem.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        }
        // Sort by, rename and manage artwork share ids -5, -4 and -8; manage artwork also allows
        // -6.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
            items.add(BottomMenuItem.create(R.string.sort_by, R.drawable.vector_menu_sort));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
            items.add(BottomMenuItem.create(R.string.rename, R.drawable.vector_menu_item_rename));
        } else if (this.musicSet.getId() > 1) {
            items.add(BottomMenuItem.create(R.string.rename_playlist, R.drawable.vector_menu_item_rename));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -6) {
            items.add(BottomMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        }
        if (this.musicSet.getId() != -1) {
            items.add(BottomMenuItem.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
            items.add(BottomMenuItem.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        }
        // The home-screen entry also needs the launcher to support pinned shortcuts.
        if (allowPlayNext && ShortcutManagerCompat.isRequestPinShortcutSupported(this.activity)) {
            items.add(BottomMenuItem.create(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen));
        }
        if (this.musicSet.getId() > 1) {
            items.add(BottomMenuItem.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }
        // The clear entry appears only when getMusicSetTitle returns non-empty text, and that text
        // becomes the entry's title.
        String musicSetClearPlayQueueDesc = PlayerActivityIntents.getMusicSetTitle(this.activity, this.musicSet);
        if (!TextUtils.isEmpty(musicSetClearPlayQueueDesc)) {
            items.add(BottomMenuItem.create(R.string.clear, R.drawable.vector_menu_item_clear).setTitle(musicSetClearPlayQueueDesc));
        }
        return items;
    }
}
