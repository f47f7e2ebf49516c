/*
 * Wires the show-hidden-folders and show-directory switches to the audio controller: each toggle
 * is broadcast through AudioController.notifyListeners as an event carrying the new selected
 * state, and nothing is stored here.
 */
package app.settings;

import event.ShowDirectoryEvent;
import app.folder.HiddenFolderEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.player4.AudioController;

public class FolderPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {

    public FolderPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        // Both switches share this listener, so the view id decides which event is sent; an
        // unmatched id sends nothing.
        if (view.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().notifyListeners(new HiddenFolderEvent(selected));
        } else if (view.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().notifyListeners(new ShowDirectoryEvent(selected));
        }
    }

}
