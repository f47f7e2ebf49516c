/*
 * Side drawer menu that maps each row to an activity, dialog or play-mode change, and keeps three
 * status views current: the play-mode icon, the sleep-timer text and the equalizer preset name.
 * State arrives through a SleepTimer listener, an Otto bus subscription for equalizer changes, and
 * onDataChanged for hidden-folder and audio-effect events. onViewReady looks up the views,
 * registers these listeners plus a DrawerLayout listener, and pushes the current state at once.
 * onDestroyView removes every registration before the base class tears down. The host activity
 * must be MainActivity, since it is cast directly for the drawer and for opening the library.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog2.BaseThemeFragment;

import app.effect.AudioEffectEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicFolder;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.AndroidUtil;

import util.ViewUtils;

import app.player4.AudioController;
import helper.TimeFormatter;
import player.SleepTimer;

import audio.AudioSessionManager;
import audio.EqualizerEffect;

import playmode.ModeStyleUtil;
import playmode.PlayMode;

import app.event.MainThreadBus;

import app.folder.HiddenFolderEvent;

import app.music.DialogHelper;
import app.music.MusicPreferences;

import gift.GiftManager;

import app.common.AppInitializer;

import com.squareup.otto.Subscribe;

public class SlidingMenuFragment extends BaseThemeFragment implements View.OnClickListener, SleepTimer.PlayerListener, DrawerLayout.DrawerListener {

    /**
     * These views are looked up in onViewReady before any listener is registered, so callbacks
     * always find them set.
     */
    private ImageView modeImage;
    private DrawerLayout drawerLayout;
    private TextView equalizerTips;
    private TextView sleepSurplusText;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_more;
    }

    @Override
    public void onDataChanged(Object environment) {
        super.onDataChanged(environment);
        if (environment instanceof HiddenFolderEvent) {
            if (contentView == null) return;
            ViewUtils.setHidden(contentView.findViewById(R.id.slidingmenu_hidden_folders),
                    !((HiddenFolderEvent) environment).isShowHidden());
        } else if (environment instanceof AudioEffectEvent) {
            if (AudioSessionManager.getInstance().isEnabled()) {
                EqualizerEffect m = AudioSessionManager.getInstance().getEqualizer();
                equalizerTips.setText(m.getPreset().getName());
            } else {
                equalizerTips.setText("");
            }
        }
    }

    /**
     * Syncs the play-mode icon with the controller's current mode. It is called once on setup and
     * again whenever the player reports a mode change.
     */
    @Override
    public void onPlayModeChanged() {
        PlayMode mode = AudioController.getInstance().getPlayMode();
        modeImage.setImageResource(ModeStyleUtil.getModeIcon(mode));
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.sliding_menu_library).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_floder).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_video).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_rate).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_mode).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_theme).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);

        sleepSurplusText = view.findViewById(R.id.sliding_menu_sleep_surplus_time);
        modeImage = view.findViewById(R.id.sliding_menu_mode_image);
        equalizerTips = view.findViewById(R.id.sliding_menu_equalizer_tips);

        // The cast fails for any host other than MainActivity. This listener is removed again in
        // onDestroyView.
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        // onPlayModeChanged and the calls after it push the current state into the fresh views
        // straight away, instead of waiting for the first change callback.
        onPlayModeChanged();
        SleepTimer.getInstance().addListener(this);
        // Reads the timer's present state and remaining time so the text is correct before the
        // first timer callback.
        onTimerChanged(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingTime());
        // The preference defaults to true. It is routed through onDataChanged so startup and later
        // events share one visibility path.
        boolean showHiddenFolders = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onDataChanged(new HiddenFolderEvent(showHiddenFolders));
        // A synthetic change event fills the equalizer text at start. onEqualizerChanged only acts
        // on events that report a preset or enabled change.
        onEqualizerChanged(new EqualizerEffect.ChangeEvent(true, false, false, false));
        // Registering last means equalizer events only arrive once every view used by the
        // subscriber has been set.
        MainThreadBus.getInstance().register(this);
    }

    /**
     * While the timer runs the text shows the remaining time; while it waits it shows what happens
     * when the timer ends (stop or exit); when it is off the text is hidden. Any other state leaves
     * the view as it was.
     */
    @Override
    public void onTimerChanged(int state, long time) {
        switch (state) {
            case SleepTimer.STATE_RUNNING:
                sleepSurplusText.setVisibility(View.VISIBLE);
                sleepSurplusText.setText(TimeFormatter.formatTime(time));
                break;
            case SleepTimer.STATE_WAITING:
                sleepSurplusText.setVisibility(View.VISIBLE);
                if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                    sleepSurplusText.setText(R.string.sleep_end_stop);
                } else {
                    sleepSurplusText.setText(R.string.sleep_end_exit);
                }
                break;
            case SleepTimer.STATE_OFF:
                sleepSurplusText.setText("");
                sleepSurplusText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sliding_menu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;

            case R.id.sliding_menu_floder:
                AndroidUtil.start(activity, ActivityMusicFolder.class);
                break;

            case R.id.sliding_menu_library:
                ((MainActivity) activity).openLibrary();
                break;

            // Changing the mode here does not update the icon directly. The icon follows the
            // controller through onPlayModeChanged.
            case R.id.sliding_menu_mode:
                PlayMode mode = ModeStyleUtil.getNextPlayMode(AudioController.getInstance().getPlayMode());
                AudioController.getInstance().setPlayMode(mode);
                break;
            case R.id.sliding_menu_sleep:
                AndroidUtil.start(activity, ActivitySleep.class);
                break;
            case R.id.sliding_menu_theme:
                AndroidUtil.start(activity, ActivityTheme.class);
                break;
            case R.id.sliding_menu_video:
                AndroidUtil.start(activity, VideoMainActivity.class);
                break;
            case R.id.slidingmenu_drive:
                ActivityDriveMode.open(activity);
                break;
            case R.id.slidingmenu_scan:
                ScanMusicActivity.open(activity, true);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;
            case R.id.slidingmenu_rate:
                DialogHelper.showRateDialog(activity);
                break;
            case R.id.slidingmenu_hidden_folders:
                // Opening the hidden folders screen is passed as a Runnable to
                // DialogHelper.checkAndRun rather than started directly.
                DialogHelper.checkAndRun(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.slidingmenu_gift:
                GiftManager.getInstance().show(activity);
                break;
            case R.id.slidingmenu_quit:
                // The exit dialog receives the app shutdown as a Runnable.
                DialogHelper.showExitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppInitializer().exit();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the three registrations made in onViewReady, so the released fragment no longer
        // receives bus, drawer or timer callbacks.
        MainThreadBus.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        SleepTimer.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Subscribe
    public void onEqualizerChanged(EqualizerEffect.ChangeEvent event) {
        EqualizerEffect m = AudioSessionManager.getInstance().getEqualizer();
        if (!event.isPresetChanged() && !event.isEnabledChanged()) return;
        if (AudioSessionManager.getInstance().isEnabled()) {
            equalizerTips.setText(m.getPreset().getName());
        } else {
            equalizerTips.setText("");
        }
    }
}
