/*
 * Controls the lyrics section: a desktop-lyrics switch whose state goes straight to
 * DeskLyricManager, and a status-bar lyrics entry that opens its own screen and shows whether that
 * feature is on.
 */
package app.settings;

import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import app.music.MusicPreferences;
import desklyric.DeskLyricManager;
import lyric.StatusBarLyricManager;
import overlay.OverlayPermissionRequester;

public class LyricPreferenceController extends BasePreferenceController implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrc;
    private final PreferenceItemView statusBarLyrics;
    public LyricPreferenceController(BaseActivity activity) {
        super(activity);
        deskLrc = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyrics.setOnClickListener(this);
        deskLrc.setOnPreferenceChangedListener((view, selected) -> DeskLyricManager.getInstance().setShown(selected));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Desktop lyrics that are on ask for the overlay permission when the screen is left: they
        // show once it is granted and are turned off when it is refused, so the ask is not repeated.
        if (!MusicPreferences.getInstance().isShowDesktopLyrics()) {
            return;
        }
        // Request code 20 identifies this overlay request; the callback receives the grant result
        // as a boolean.
        OverlayPermissionRequester.request(activity, 20, grant -> DeskLyricManager.getInstance().setShown(grant));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both settings are re-read on every resume, which picks up changes made while away, for
        // example on the status-bar lyrics screen this controller opens.
        deskLrc.refresh();
        statusBarLyrics.setTips(StatusBarLyricManager.getInstance().getSettings().isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
