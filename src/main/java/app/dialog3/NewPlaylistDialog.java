/*
 * Asks for a name and then either renames a music set or creates a playlist, depending on the
 * "target" argument. Target 1 renames the set passed in the arguments, 2 creates a playlist and
 * adds the passed songs, and 0 creates one and hands it to the host. The songs travel through
 * DialogDataStore under "DialogNewPlayList" rather than the Bundle, and are put back there when
 * state is saved. A rename also rewrites matching songs in the playback queue through the renamer
 * predicates and broadcasts a MusicSetRenameEvent.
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

import androidx.activity.result.ActivityResultLauncher;

import event.MusicSetRenameEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.DialogDataStore;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ToastUtil;

import app.dialog2.BaseActivityDialog;

import data.MusicDataManager;

import app.player4.AudioController;
import app.player4.AudioPlayerQueue;

import skin.Theme;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistDialog extends BaseActivityDialog implements View.OnClickListener {
    private EditText nameEdit;
    /**
     * Holds the songs to add for target 2, taken from DialogDataStore in onCreateView rather than
     * from the arguments.
     */
    private List playlists;
    private MusicSet set;
    private int target;

    /**
     * Queue predicate for album renames. It rewrites the album of each song whose album equals the
     * old name and returns true only for those; a null album never matches, because equals is
     * called on the old name.
     */
    private static class AlbumRenamer implements AudioPlayerQueue.ItemIndexPredicate {
        private final String newName;
        private final String oldName;

        @Override
        public boolean test(Object obj, int index) {

            return this.renameIfMatch((Music) obj, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (!this.oldName.equals(music.getAlbum())) {
                return false;
            }
            music.setAlbum(this.newName);
            return true;
        }

        private AlbumRenamer(String old, String newName) {
            this.oldName = old;
            this.newName = newName;
        }
    }

    /**
     * Works like AlbumRenamer, but on the artist field.
     */
    private static class ArtistRenamer implements AudioPlayerQueue.ItemIndexPredicate {
        private final String newName;
        private final String oldName;

        @Override
        public boolean test(Object obj, int index) {

            return this.renameIfMatch((Music) obj, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (!this.oldName.equals(music.getArtist())) {
                return false;
            }
            music.setArtist(this.newName);
            return true;
        }

        private ArtistRenamer(String old, String newName) {
            this.oldName = old;
            this.newName = newName;
        }
    }

    /**
     * Works like AlbumRenamer, but on the genre field.
     */
    private static class GenreRenamer implements AudioPlayerQueue.ItemIndexPredicate {
        private final String newName;
        private final String oldName;

        @Override
        public boolean test(Object obj, int index) {

            return this.renameIfMatch((Music) obj, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (!this.oldName.equals(music.getGenre())) {
                return false;
            }
            music.setGenre(this.newName);
            return true;
        }

        private GenreRenamer(String old, String newName) {
            this.oldName = old;
            this.newName = newName;
        }
    }

    public static NewPlaylistDialog newInstance(int target) {
        NewPlaylistDialog dlg = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dlg.setArguments(bundle);
        return dlg;
    }

    public static NewPlaylistDialog newInstanceForSet(MusicSet set, int target) {
        // Only a rename keeps the set itself. Every other target expands the set to its songs and
        // uses the DialogDataStore path.
        if (target != 1) {
            return newInstanceForPlaylists(MusicDataManager.getInstance().getMusicList(set), target);
        }
        NewPlaylistDialog dlg = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", set);
        dlg.setArguments(bundle);
        return dlg;
    }

    public static NewPlaylistDialog newInstanceForPlaylists(List playLists, int target) {
        NewPlaylistDialog dlg = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list goes into DialogDataStore, not the Bundle, and onCreateView reads it back under
        // the same key.
        DialogDataStore.put("DialogNewPlayList", playLists);
        bundle.putInt("target", target);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if (!"dialogEditText".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        }
        EditTextLimiter.applyColors((EditText) view, theme.getDialogSecondaryTextColor(), theme.getThemeColor());
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_button_ok) {
            // Both checks apply to renames too, so no set can be renamed to an empty name or to an
            // existing playlist name.
            String input = EditTextLimiter.getText(this.nameEdit, false);
            if (TextUtils.isEmpty(input)) {
                ToastUtil.show(this.activity, R.string.equalizer_edit_input_error);
                return;
            }
            if (MusicDataManager.getInstance().isPlaylistNameExists(input)) {
                ToastUtil.show(this.activity, R.string.name_exist);
                return;
            }
            if (1 == this.target) {
                // Copies the set first because renameMusicSet and setName change this.set; the
                // copy keeps the old name and id for the queue update and the event.
                MusicSet oldSet = new MusicSet();
                oldSet.copyFrom(this.set);
                MusicDataManager.getInstance().renameMusicSet(this.set, input);
                this.set.setName(input);
                ToastUtil.show(this.activity, R.string.rename_success);
                // The id picks the song field to rewrite in the queue: -5 album, -4 artist, -8
                // genre. Any other set is renamed only in the data and the event.
                if (oldSet.getId() == -5) {
                    AudioController.getInstance().updateMusicBatch(new AlbumRenamer(oldSet.getName(), input), null);
                } else if (oldSet.getId() == -4) {
                    AudioController.getInstance().updateMusicBatch(new ArtistRenamer(oldSet.getName(), input), null);
                } else if (oldSet.getId() == -8) {
                    AudioController.getInstance().updateMusicBatch(new GenreRenamer(oldSet.getName(), input), null);
                }
                AudioController.getInstance().notifyListeners(new MusicSetRenameEvent(oldSet, this.set));
            } else {
                MusicSet newMusicSet = MusicDataManager.getInstance().createPlaylist(input);
                if (2 == this.target) {
                    // A false result shows the "already contains" message instead of success, but
                    // the new playlist exists either way.
                    boolean success = MusicDataManager.getInstance().addToPlaylist(this.playlists, newMusicSet);
                    ToastUtil.show(this.activity, success ? R.string.succeed : R.string.list_contains_music);
                } else if (this.target == 0) {
                    KeyboardUtils.hideKeyboard(this.nameEdit, this.activity);
                    // Inside the playlist picker the new set is selected directly. Elsewhere it is
                    // sent 100 ms later through the activity's launcher 100, and nothing happens
                    // if that launcher is absent.
                    if (this.activity instanceof ActivityPlaylistSelect) {
                        ((ActivityPlaylistSelect) this.activity).selectSet(newMusicSet);

                    } else {
                        view.postDelayed(() -> {
                            ActivityResultLauncher launcher = this.activity.getResultLauncher(100);
                            if (launcher != null) {
                                launcher.launch(newMusicSet);
                            }
                        }, 100);
                    }
                }
            }
            // Reached after every successful branch, renames included.
            AudioController.getInstance().notifyPlayListChanged();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Target defaults to 0 when the key is absent; only the rename path puts a set in the
            // arguments.
            this.target = getArguments().getInt("target", 0);
            this.set = getArguments().getParcelable("set");
        }
        this.playlists = (List) DialogDataStore.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Limits the name to 120 characters and asks for the keyboard at once.
        EditTextLimiter.setMaxLength(this.nameEdit, 120);
        KeyboardUtils.showKeyboard(this.nameEdit, this.activity);
        if (1 == this.target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            this.nameEdit.setText(this.set.getName());
        } else {
            List musicSets = MusicDataManager.getInstance().getPlaylists(true);
            List<String> titles = new ArrayList(musicSets.size());
            for (MusicSet set : (List<MusicSet>) musicSets) {
                titles.add(set.getName());
            }
            // Suggest the first "<new list> N" name that is not taken yet
            String playList = this.activity.getString(R.string.new_list) + " ";
            // With "<new list> 1" and "<new list> 3" taken, the loop stops at i = 2 and suggests
            // "<new list> 2".
            int i = 1;
            while (titles.contains(playList + i)) {
                i++;
            }
            playList = playList + i;
            this.nameEdit.setText(playList);
        }
        // Focus is cleared from the activity content on a later pass of the message loop, after
        // this view has been returned.
        final ViewGroup content = this.activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard on every dismissal, including ones that do not come through onClick.
        KeyboardUtils.hideKeyboard(this.nameEdit, this.activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the songs back under the same key so that a recreated dialog finds them in
        // onCreateView.
        DialogDataStore.put("DialogNewPlayList", this.playlists);
    }
}
