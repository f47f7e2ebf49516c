/*
 * Drives the playback section of the settings screen. The constructor binds the switches and
 * entries to this controller as change or click listener, fills in summaries read from
 * MusicPreferences, hides the quality logo row and unticks bluetooth auto start when its
 * permission is missing. Switches are handled in onPreferenceChanged, which forwards the new state
 * to player managers; entries are handled in onClick, which opens dialogs or screens. Dialog
 * callbacks and onEvent re-run the refresh methods so summaries match the stored values.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import event.BluetoothConnectedEvent;
import event.GaplessPlaybackEvent;
import event.SwipeChangeEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import app.dialog3.ReplayGainPreampDialog;
import effect.VolumeAction;
import app.dialog3.ShakeLevelDialog;
import app.dialog3.SimultaneousTipDialog;
import app.dialog3.VolumeFadeDialog;
import app.music.DialogFactory;
import app.music.KeepAlivePermission;
import app.music.MusicPreferences;
import app.player4.AudioController;
import app.player4.QualityLogoHelper;
import app.player4.ScreenOnManager;
import app.player4.ShakeChangeMusicManager;
import app.player4.SimultaneousPlayManager;
import app.widget.MediaSessionManager;
import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import permission.PermissionRequest;
import permission.PermissionRequester;
import util.ArrayUtils;
import util.SdkVersion;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the playback settings section: bluetooth, keep-alive, shake, fade, ReplayGain preamp,
 * lock-screen player, seek step and search queue.
 */
public class PlaybackPreferenceController extends BasePreferenceController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    private final PreferenceItemView keepAlive;
    private final PreferenceItemView shakeLevel;
    private final PreferenceItemView queueForSearching;
    private final PreferenceItemView swipeChangeSongs;
    private final PreferenceItemView gaplessPlayback;
    private final PreferenceItemView fadeDuration;
    private final PreferenceItemView bluetoothAutoStart;
    private View keepAliveDivider;
    private boolean pendingPermissionResult;
    private final PreferenceItemView bluetoothLyric;
    private final PreferenceItemView timeForwardBackward;
    private View timeForwardBackwardDivider;
    private View shakeLevelDivider;
    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31), which is why the
     * checks below skip it unless SdkVersion.isAtLeastS is true.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{
            "android.permission.BLUETOOTH_CONNECT",
    };
    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_volume_fade)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_simultaneous_play)).setOnPreferenceChangedListener(this);
        PreferenceItemView lockScreen = activity.findViewById(R.id.preference_lock_screen);
        lockScreen.setSelected(MusicPreferences.getInstance().isLockScreen());
        lockScreen.setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_replay_gain)).setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        // With the row hidden, the preference_quality_logo branch of onPreferenceChanged cannot be
        // triggered from this screen.
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);

        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        activity.findViewById(R.id.preference_deleted_music).setOnClickListener(this);
        timeForwardBackward = activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeForwardBackward.setOnClickListener(this);
        // Summaries are filled here so they show before any dialog is opened; the same refresh
        // methods run again after each change.
        refreshTimeForwardBackward();
        bluetoothLyric = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyric.setOnClickListener(this);
        keepAlive = activity.findViewById(R.id.preference_keep_alive_background);
        keepAliveDivider = activity.findViewById(R.id.preference_keep_alive_background_divider);
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.vector_dot_tip);
        // The dot drawable sits at the end of the tips text and stays until the keep-alive entry
        // is first clicked, which stores show_keep_alive_dot as false.
        keepAlive.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        keepAlive.setOnClickListener(this);
        boolean showTips = MusicPreferences.getInstance().getBoolean("show_keep_alive_dot", true);
        // The preference defaults to true, so the dot shows on first run and is hidden once the
        // stored value turns false.
        ViewUtils.setInvisible(keepAlive.getTipsView(), !showTips);
        shakeLevel = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevel.setOnClickListener(this);
        refreshShakeLevel();
        queueForSearching = activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearching.setOnClickListener(this);
        refreshQueueSummary();
        swipeChangeSongs = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongs.setOnPreferenceChangedListener(this);
        gaplessPlayback = activity.findViewById(R.id.preference_gapless_playback);
        gaplessPlayback.setOnPreferenceChangedListener(this);
        fadeDuration = activity.findViewById(R.id.preference_fade_duration);
        fadeDuration.setOnClickListener(this);
        bluetoothAutoStart = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStart.setOnClickListener(this);
        // On Android 12 and later, a stored auto-start setting without BLUETOOTH_CONNECT granted
        // is unticked when the screen opens; older versions need no runtime permission and keep
        // it.
        if (bluetoothAutoStart.isSelected()) {
            if (SdkVersion.isAtLeastS()) {
                if (!PermissionRequester.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                    bluetoothAutoStart.setSelected(false);
                }
            }
        }
        refreshFadeDuration();
    }

    private void refreshFadeDuration() {
        // With gapless playback on (the default) the fade shows as 0 seconds whatever is stored;
        // otherwise fade_duration, default 3000 ms, is shown in whole seconds by integer division,
        // so 3000 becomes 3 and 2500 becomes 2.
        int duration = !MusicPreferences.getInstance().getBoolean("gapless_playback", true) ?
                (MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000) : 0;
        fadeDuration.setSummeryOn(duration + " " + activity.getString(R.string.seconds));
    }

    private void refreshTimeForwardBackward() {
        // The default of 15 is one of the choices offered in showTimeForwardBackwardDialog.
        int time = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        timeForwardBackward.setSummeryOn(time + "s");
    }

    private void showBluetoothLyricDialog() {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title =activity.getString(R.string.bluetooth_lyric_dialog_title);
        builder.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        // Bluetooth lyrics are switched on only after confirmation, and the tick and the
        // MediaSessionManager flag are set together so they stay in step.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            bluetoothLyric.setSelected(true);
            MediaSessionManager.getInstance().setBluetoothLyric(true);
        };
        AlertDialog.show(activity, builder);
    }

    private void showTimeForwardBackwardDialog() {
        // The choices are fixed in seconds; the list shows each with an s suffix, and the tapped
        // position indexes back into this same array to get the value stored.
        int[] times = new int[]{5, 10, 15, 20, 30, 60};
        List<String> tmpList = new ArrayList<>(2);
        for (int i = 0; i < 6; i++) {
            tmpList.add(times[i] + "s");
        }
        int time = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = tmpList;
        // The stored seconds are looked up in times to mark the current choice; for example the
        // default 15 checks index 2.
        builder.checkedIndex = ArrayUtils.indexOf(times, time);
        builder.checkDrawableRes = R.drawable.vector_single_check_selector;
        builder.itemClickListener = (parent, view, position, id) -> {
            AlertDialogWrapper.dismissAll();
            MusicPreferences.getInstance().putInt("time_forward_backward", times[position]);
            refreshTimeForwardBackward();
        };
        ListDialog.show(activity, builder);
    }

    private void showKeepAlivePermissionDialog() {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.avoid_stop_title);
        builder.message = activity.getString(R.string.avoid_stop_content);
        builder.positiveText = activity.getString(R.string.grant_permission);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            AlertDialogWrapper.dismissAll();
            // 12 is the request code passed along; only a false return leads to the failure toast.
            if (KeepAlivePermission.request(activity, 12)) {
                return;
            }
            ToastUtil.show(activity, R.string.open_permission_failed);
        };
        AlertDialog.show(activity, builder);
    }

    private void showQueueDialog() {
        List<String> tmpList = new ArrayList<>(2);
        tmpList.add(activity.getString(R.string.queue_all_songs));
        tmpList.add(activity.getString(R.string.queue_search_result));
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.queue_for_searching);
        builder.items = tmpList;
        // The stored index doubles as the checked item, so 0 is all songs and 1 is search results,
        // matching the order the items are added and the mapping in refreshQueueSummary.
        builder.checkedIndex = MusicPreferences.getInstance().getQueueForSearching();
        builder.itemClickListener = (parent, view, position, id) -> {
            AlertDialogWrapper.dismissAll();
            MusicPreferences.getInstance().putInt("queue_for_searching", position);
            refreshQueueSummary();
        };
        ListDialog.show(activity, builder);
    }


    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        // All switches share this listener and are told apart by view id; an id with no branch
        // does nothing.
        if (view.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setPlayEnabled(selected);
        } else if (view.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setPlayWhenReady(selected);
            // When gapless is turned off the fade takes effect, so a stored fade of 0 is replaced
            // by the 3000 ms default before the summary is refreshed; a non-zero stored value is
            // kept.
            if (!selected) {
                if (MusicPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                    MusicPreferences.getInstance().putInt("fade_duration", 3000);
                }
            }
            refreshFadeDuration();
        } else if (view.getId() == R.id.preference_replay_gain) {
            AudioController.getInstance().setPlayCallback(new VolumeAction(), false);
        } else if (view.getId() == R.id.preference_shake_change_music) {
            ShakeChangeMusicManager.getInstance().setEnabled(selected);
        }  else if (view.getId() == R.id.preference_quality_logo) {
            QualityLogoHelper.setShowQualityLogo(selected);
        } else if (view.getId() == R.id.preference_simultaneous_play) {
            SimultaneousPlayManager.getInstance().setEnabled(selected);
            if (selected) {
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_swipe_change_songs) {
            AudioController.getInstance().notifyListeners(new SwipeChangeEvent(selected));
        } else if (view.getId() == R.id.preference_lock_screen) {
            MusicPreferences.getInstance().setLockScreen(selected);
            // The preference is written before ScreenOnManager.start is called, whether the switch
            // was turned on or off.
            ScreenOnManager.getInstance().start();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Events are matched by type; each branch refreshes the summary or switch it concerns, and
        // any other event is ignored.
        if (event instanceof ShakeLevelDialog.ShakeLevelMarker) {
            refreshShakeLevel();
        } else if (event instanceof GaplessPlaybackEvent) {
            refreshFadeDuration();
            // The switch is reset from the stored gapless_playback value, defaulting to true, and
            // the fade summary is recomputed first because it depends on that flag.
            gaplessPlayback.setSelected(MusicPreferences.getInstance().getBoolean("gapless_playback", true));
        } else if (event instanceof BluetoothConnectedEvent) {
            bluetoothAutoStart.setSelected(true);
            HeadsetPlugController.getInstance().refresh();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The keep-alive entry and its divider are hidden once the permission is granted and shown
        // while it is missing; checking on every resume picks up a grant made while the screen was
        // away.
        boolean hasGrant = KeepAlivePermission.isGranted(activity);
        ViewUtils.setHidden(keepAlive, hasGrant);
        // findViewById returns null when the layout has no such divider, in which case only the
        // entry itself is updated.
        if (keepAliveDivider != null) {
            ViewUtils.setHidden(keepAliveDivider, hasGrant);
        }

        if (pendingPermissionResult) {
            pendingPermissionResult = false;
            if (!hasGrant) {
                ToastUtil.show(activity, R.string.succeed);
            }
        }
    }

    public void refreshQueueSummary() {
        int queueLocation = MusicPreferences.getInstance().getQueueForSearching();
        String summary;
        // Only 0 maps to all songs; any other stored value shows the search-result text.
        if (queueLocation == 0) {
            summary = activity.getString(R.string.queue_all_songs);
        } else {
            summary = activity.getString(R.string.queue_search_result);
        }

        queueForSearching.setSummeryOn(summary);
    }

    public void refreshShakeLevel() {
        // The stored level is scaled by 15, shifted by 1 and truncated: a stored 0 shows 1, 0.5
        // shows 8 (8.5 truncated) and 1 shows 16.
        int level = (int) (1 + MusicPreferences.getInstance().getShakeLevel() * 15);
        shakeLevel.setSummeryOn(String.valueOf(level));
    }

    @Override
    public void onClick(View view) {
        // Entries are told apart by view id as well; an id with no branch is ignored.
        if (view.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (view.getId() == R.id.preference_deleted_music) {
            ActivityDeletedMusic.open(activity);
        } else if (view.getId() == R.id.preference_bluetooth_lyric) {
            // Turning bluetooth lyrics off is immediate, while turning them on goes through the
            // confirmation dialog, which sets both the tick and the flag.
            if (bluetoothLyric.isSelected()) {
                bluetoothLyric.setSelected(false);
                MediaSessionManager.getInstance().setBluetoothLyric(false);
            } else
                showBluetoothLyricDialog();
        } else if (view.getId() == R.id.preference_keep_alive_background) {
            // The first click hides the dot for good by storing show_keep_alive_dot as false,
            // whatever the permission state.
            MusicPreferences.getInstance().putBoolean("show_keep_alive_dot", false);
            ViewUtils.setInvisible(keepAlive.getTipsView(), true);
            // When already granted, a toast only confirms it; otherwise the explanation dialog
            // leads on to the permission request.
            if (KeepAlivePermission.isGranted(activity)) {
                ToastUtil.show(activity, R.string.succeed);
            } else {
                showKeepAlivePermissionDialog();
            }
        } else if (view.getId() == R.id.preference_fade_duration) {
            VolumeFadeDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardBackwardDialog();
        } else if (view.getId() == R.id.preference_bluetooth_auto_start) {
            // Turning auto start off needs nothing; turning it on is immediate below Android 12 or
            // with BLUETOOTH_CONNECT granted, and otherwise asks for it with request code 11
            // without ticking the switch here; onEvent ticks it when a BluetoothConnectedEvent
            // arrives.
            if (bluetoothAutoStart.isSelected()) {
                bluetoothAutoStart.setSelected(false);
            } else {
                if (!SdkVersion.isAtLeastS() || PermissionRequester.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                    bluetoothAutoStart.setSelected(true);
                } else {
                    AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
                    // Only the message is set; the builder is handed to the permission request
                    // through setDialogBuilder.
                    builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                    PermissionRequester.request(new PermissionRequest.PermissionRequestBuilder(activity,
                            11, BLUETOOTH_PERMISSIONS)
                            .setDialogBuilder(builder)
                            .build());
                }
            }
        } else if (view.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
        }
    }
}
