/*
 * Base fragment that keeps its views in step with playback and the current theme. onViewCreated
 * pushes the current music, applies the current theme to contentView and registers with
 * AudioController, then posts a notice to the host activity; onDestroyView removes that listener.
 * Every PlayerCallback event is an empty hook for subclasses. The fragment's hidden flag survives
 * recreation through the saved state.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.player4.AudioController;
import app.sheet.BaseFragment;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

public abstract class BaseThemeFragment extends BaseFragment<BaseActivity> implements PlayerCallback, ItemClickHandler {

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onDataChanged(Object data) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onPositionChanged(int index) {
    }

    public void resetFloatingViews(CustomFloatingActionButton fabButton, RecyclerLocationView locationView) {
        if (fabButton != null) {
            // Detaches the button by passing nulls and stops the location view from showing;
            // either view may be null and is then skipped.
            fabButton.attach(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    public void onViewReady(View view) {

    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        return false;
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated, pairing the two over the view's lifetime,
        // before the base teardown runs.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under KEY_HIDDEN and read back in onViewStateRestored.
        outState.putBoolean("KEY_HIDDEN", isHidden());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Seeds the views with the current music and theme before registering for later events.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
        // Posted so onFragmentViewReady runs later on the UI thread, after onViewCreated has
        // returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                activity.onFragmentViewReady();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("KEY_HIDDEN", false)) {
            // commitAllowingStateLoss lets the hide go through even if the state has already been
            // saved.
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // Themes contentView with this fragment as handler; the three-argument applyTheme above
        // returns false, so subclasses override it to claim keys.
        ThemeManager.getInstance().applyTheme(contentView, theme, this);
    }

}
