/*
 * Base activity for the music screens: it runs the one-time app start-up, asks for audio storage
 * permissions, routes hardware volume and media keys to the player, and applies the theme to the
 * system bars. Permission handling is a loop driven by permissionPending: onStart requests when
 * allowed and missing, and answers come back through onRequestPermissionsResult,
 * onPermissionsDenied or, after the settings screen, onActivityResult. Each path ends in
 * onPermissionGranted or exitApp, both of which re-arm the flag. The activity registers as a
 * player listener in initPlayback and unregisters in onDestroy; the playback callbacks are empty
 * hooks for subclasses.
 */
package com.prisario.music.activity.base;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.permission.PermissionSettingsDialog;

import util.AppHolder;
import util.ListUtils;
import util.StatusBarUtil;

import locale.LocaleManager;


import app.common.AppInitializer;

import app.sheet.BaseFragment;
import app.dialog2.PlayerCallback;
import app.dialog3.AlbumArtworkDialog;
import app.dialog3.ResumePlayDialog;
import app.permission.PermissionGuideDialogFactory;
import app.widget.MediaSessionManager;

import manager.MusicInitializer;
import app.music.RingtoneHelper;

import app.player4.AudioController;
import service.VolumeKeyController;

import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;

import ads.AdManager;
import scanner.MusicScanner;

import permission.PermissionRequest;
import permission.PermissionRequester;

import java.util.List;

public abstract class BMusicActivity extends BActivity implements ItemClickHandler, PlayerCallback, PermissionRequester.Callback {

    /**
     * Chosen once at class load from the SDK level: one media-audio permission on Android 13 and
     * later, the two storage permissions below that.
     */
    private static String[] permissions;
    /**
     * True while a permission request may be started; cleared as a request goes out so onStart
     * does not ask again each time the activity restarts.
     */
    private boolean permissionPending = true;

    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            permissions = new String[] {Manifest.permission.READ_MEDIA_AUDIO};
        }
        else
        {
            permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * The base returns null; subclasses that need a launcher override it.
     */
    public ActivityResultLauncher getResultLauncher(int code) {
        return null;
    }

    @Override
    public void showPermissionGuide(final int requestCode, List deniedPermissions) {
        // 12306 is the request code used for the permission request throughout this class; only
        // that code opens the settings guide, and the guide reuses it so onActivityResult can
        // recognise the return.
        if (requestCode == 12306) {
            new PermissionSettingsDialog.Builder(this).setDialogProvider(new PermissionGuideDialogFactory(0)).setRequestCode(12306).build().show();
        }
    }

    protected boolean isNavigationBarLight(Theme theme) {
        return theme.isLightTheme();
    }

    protected boolean isDarkStatusBar(Theme theme) {
        return theme.isLightTheme();
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        LocaleManager.onActivityCreate(this, bundle);
        MusicInitializer.handleIntent(getIntent());
        // Start-up runs at most once per AppHolder state: the flag is set before the work so a
        // later activity skips it, and it is deferred while the splash is showing.
        if (!isSplashShowing() && !AppHolder.getInstance().isInitialized()) {
            AppHolder.getInstance().setInitialized(true);
            ThemeManager.getInstance().loadSkin(getApplicationContext());
            MusicInitializer.init(getApplicationContext());
            AdManager.getInstance().init(this, true);
            MusicScanner.getInstance().scan();
        }
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void attachApplication(Application application) {
        super.attachApplication(application);
        AppHolder.getInstance().init(application, new AppInitializer());
    }

    @Override
    protected void initPlayback() {
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onMusicChanged(Music music) {
    }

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

    @Override
    public void onPermissionsDenied(int requestCode, List deniedList) {
        if (requestCode == 12306) {
            // Permissions are re-checked rather than trusting the denied list: if all are now
            // held, flow continues; the guide appears only when every requested permission was
            // denied (one on Android 13 and later, two below), and a partial denial does nothing.
            if (PermissionRequester.hasPermissions(this, BMusicActivity.permissions)) {
                onPermissionGranted();
            } else if (ListUtils.size(deniedList) == BMusicActivity.permissions.length) {
                showPermissionGuide(requestCode, deniedList);
            }
        }
    }

    @Override
    protected void setupSystemBars(Bundle bundle) {
        if (isSystemBarEnabled()) {
            StatusBarUtil.setStatusBarStyle(this, false, true);
        }
        if (isFullScreen()) {
            StatusBarUtil.setFullScreen(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    protected View getContentView() {
        return rootView;
    }

    public boolean hasPermissions() {
        return PermissionRequester.hasPermissions(this, BMusicActivity.permissions);
    }

    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        MusicInitializer.dispatchTouch(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The navigation bar colour for theme; transparent by default.
     */
    protected int getThemeStyle(Theme theme) {
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finish so the closing screen uses the music transition.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    protected void exitApp() {
        // Re-arms the request flag, then finishAffinity closes this task's activities before
        // AppHolder state is cleared.
        permissionPending = true;
        finishAffinity();
        AppHolder.getInstance().clearAll();
    }

    protected void onPermissionGranted() {
        // Re-arms the flag and reloads the skin now that media access is allowed.
        permissionPending = true;
        ThemeManager.getInstance().loadSkin(getApplicationContext());
    }

    public void showFragment(BaseFragment baseFragment, boolean isBack) {
        // Animation follows the back flag unless the three-argument overload is called directly.
        showFragment(baseFragment, isBack, isBack);
    }

    @Override
    public boolean isDestroyed() {
        // Counting a finishing activity as destroyed keeps canRequestPermissions false while it
        // closes.
        return super.isDestroyed() || isFinishing();
    }

    public void showFragment(BaseFragment baseFragment, boolean isBack, boolean animated) {
    }

    public void requestPermissions() {
        // Cleared before the request so the onStart that follows the system dialog does not
        // request a second time.
        permissionPending = false;
        PermissionRequester.request(new PermissionRequest.PermissionRequestBuilder(this, 12306, permissions)
                .setDialogProvider(new PermissionGuideDialogFactory(0)).build());
    }

    protected boolean canRequestPermissions() {
        return permissionPending && !isSplashShowing() && !isDestroyed();
    }

    public boolean isInSpecialMode() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Return from the settings screen: with the permissions held, flow continues; without them
        // the app exits. Any other request code is handed to AlbumArtworkDialog.
        if (requestCode == 12306) {
            if (PermissionRequester.hasPermissions(this, BMusicActivity.permissions)) {
                onPermissionGranted();
            } else {
                exitApp();
            }
        } else {
            AlbumArtworkDialog.handleActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The locale-adjusted configuration is what super receives, so resources follow the app
        // locale instead of the system one.
        super.onConfigurationChanged(LocaleManager.updateConfiguration(this, configuration));
        ThemeManager.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the player listener added in initPlayback so the controller does not keep calling
        // a dead activity.
        ThemeManager.getInstance().unregister(this);
        LocaleManager.onActivityDestroy(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Each handled key is consumed so the system does not act on it too; play only starts when
        // MediaSessionManager allows it, but the key is consumed either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VolumeKeyController.getInstance().adjustVolume(false);
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                VolumeKeyController.getInstance().adjustVolume(true);
                return true;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (MediaSessionManager.getInstance().isLyricAllowed()) {
                    AudioController.getInstance().play();
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                MediaButtonReceiver.dispatchMediaButton();
                return true;

            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Volume key-up ends the adjustment started on key-down; media key-ups are consumed to
        // match their key-down handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VolumeKeyController.getInstance().stopAdjusting();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;

            default:
                return super.onKeyUp(keyCode, keyEvent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents to a running activity go through the same handling as the first one in
        // parseIntent.
        MusicInitializer.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, strings, grantResults);
        // PermissionRequester turns the raw result into callbacks on this activity, such as
        // onPermissionsDenied.
        PermissionRequester.handleResult(requestCode, strings, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.onActivityResume(this);
        // The resume-play dialog shows once: the pending flag is cleared before showing, and not
        // while the splash is up.
        if (!isSplashShowing() && VolumeKeyController.getInstance().isDialogPending()) {
            VolumeKeyController.getInstance().setDialogPending(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before asking, the resume dialog is cancelled and any playing audio is paused, so
        // nothing plays behind the permission prompt.
        if (canRequestPermissions() && !hasPermissions()) {
            VolumeKeyController.getInstance().setDialogPending(false);
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pauseWithoutSlide();
            }
            requestPermissions();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is re-applied on regaining focus because the system can show the bars again
        // while focus is away.
        if (hasFocus && isFullScreen()) {
            StatusBarUtil.setFullScreen(this);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        if (isStatusBarEnabled(theme)) {
            // getThemeStyle is the navigation bar colour: screens with the play controls at the
            // bottom give the controls' colour, so the bar continues them.
            StatusBarUtil.setLightBars(this, isDarkStatusBar(theme), getStatusBarColor(theme), isNavigationBarLight(theme), getThemeStyle(theme));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        super.startActivityForResult(intent, requestCode, bundle);
        // Every launch from these screens uses the music transition, including start() in
        // subclasses.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }
}
