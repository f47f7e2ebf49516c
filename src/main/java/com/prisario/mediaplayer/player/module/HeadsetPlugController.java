/*
 * Pauses or resumes playback in response to wired headset plug broadcasts, Bluetooth headset
 * connection changes and Bluetooth adapter state changes, each gated by a user preference.
 * register() records the current Bluetooth connection and the registration time, then subscribes
 * to the three actions, and onReceive routes each action to its own branch. The bluetoothConnected
 * flag is shared by these paths: the adapter profile query sets it at register() and refresh(),
 * headset events update it, and the adapter-state branch pauses only while it is true. Wired
 * events are dropped within one second of registration or while a call is active.
 */
package com.prisario.mediaplayer.player.module;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.music.MusicPreferences;

import util.Logger;
import util.AppHolder;
import util.SdkVersion;
import util.ContextUtil;

import app.player4.AudioController;

import focus.AudioFocusManager;

import permission.PermissionRequester;

/**
 * Receives wired headset plug events and Bluetooth headset and adapter state changes, then pauses
 * or resumes playback according to the headset and Bluetooth preferences.
 */
public class HeadsetPlugController extends BroadcastReceiver {

    /**
     * Lazily created single instance; getInstance() builds it once from the application context
     * held by AppHolder.
     */
    private static HeadsetPlugController instance;
    /**
     * Context used for the Bluetooth permission check and for registering and unregistering this
     * receiver.
     */
    private Context appContext;
    /**
     * Whether a Bluetooth headset is believed connected; the adapter-state branch of onReceive
     * only acts while this is true.
     */
    private boolean bluetoothConnected;

    public HeadsetPlugController(Context context) {
        appContext = context;
    }

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(AppHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to CALL_STATE_IDLE when there is no telephony service or the query throws, so a
     * failed lookup never blocks headset handling.
     */
    public static int getCallState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    private void handleHeadsetAction(Context context, Intent intent) {
        if (Logger.enabled) Log.e("HeadsetPlugController", "handleHeadsetAction");
        // 注册后一秒内的事件忽略
        long current = System.currentTimeMillis();
        // Events within 1000 ms of register() are dropped; for example, registering at t=5000
        // ignores a plug event at t=5600, which keeps a plug broadcast delivered right at
        // registration from pausing or starting playback.
        if (current - lastEventTime < 1000) {
            return;
        }
        // 正在通话
        if (getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {
            if (Logger.enabled) Log.e("HeadsetPlugController", "handleHeadsetAction break by telephone");
            return;
        }
        // State 0 means unplugged and 1 means plugged; a missing extra or any other value changes
        // nothing.
        if (intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", 0);
            if (Logger.enabled) Log.e("HeadsetPlugController", "headset state:" + state);
            if (state == 0) {// 拔出
                if (MusicPreferences.getInstance().isHeadsetOutStop()) {
                    AudioController.getInstance().pause();
                }
            } else if (state == 1) {// 插入
                // On plug-in, playback is not resumed while another app holds audio focus.
                if (AudioFocusManager.getInstance().isAudioFocusLost()) {
                    if (Logger.enabled)
                        Log.e("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                    return;
                }
                if (MusicPreferences.getInstance().isHeadsetInPlay()) {
                    // Starts a delayed play of 1500 rather than playing at once, and only when the
                    // plug-in preference allows it.
                    AudioController.getInstance().delayPlay(1500);
                }
            }
        }
    }

    /**
     * True only when the event's device class is one of the five listed audio classes; a missing
     * device extra or device class throws and is caught, so the event is ignored.
     */
    private boolean isHeadsetDevice(Intent intent) {
        try {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int device = bluetoothDevice.getBluetoothClass().getDeviceClass();
            if (Logger.enabled) Log.e("HeadsetPlugController", "device:" + device);
            return device == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || device == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || device == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || device == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || device == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测蓝牙连接的可能性
     */
    public boolean isBluetoothHeadsetConnected() {
        // Without a Bluetooth adapter, no headset can be connected.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {// 手机没有蓝牙模块
            return false;
        }
        try {
            // 没权限直接忽略
            if (SdkVersion.isAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                if (!PermissionRequester.hasPermissions(appContext, Manifest.permission.BLUETOOTH_CONNECT)) {
                    return false;
                }
            }

            // A connected HEADSET profile is enough; otherwise the result depends on whether the
            // A2DP profile is connected.
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
            if (headset == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            return a2dp == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Guards register() and unregister() so repeated calls neither subscribe twice nor unregister
     * a receiver that isn't registered.
     */
    private boolean registered;
    /**
     * Registration time used by the one-second ignore window in handleHeadsetAction.
     */
    private long lastEventTime;

    /**
     * Reads the Bluetooth headset state again, e.g. once the Bluetooth permission was granted.
     */
    public void refresh() {
        bluetoothConnected = isBluetoothHeadsetConnected();
    }

    /**
     * Does nothing if already registered.
     */
    public void register() {
        if (registered) {
            return;
        }
        // The connection is read before subscribing, so an adapter state change that arrives first
        // still knows whether a headset was connected.
        bluetoothConnected = isBluetoothHeadsetConnected();
        lastEventTime = System.currentTimeMillis();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ContextUtil.registerReceiver(appContext, this, intentFilter, true);
        registered = true;
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        // After this, register() can be called again and will take a fresh snapshot and reset the
        // ignore window.
        appContext.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            handleHeadsetAction(context, intent);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // 判断是否是音视频设备
            if (isHeadsetDevice(intent)) {
                // Both extras default to -1 when absent, which matches neither branch below and
                // leaves the state unchanged.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);// 当前状态
                int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                if (Logger.enabled) Log.e("HeadsetPlugController", "Bluetooth headset state:" + state);
                // Auto-start only when nothing is playing and the preference is on, after a delay
                // of 3000; the flag is set to connected whatever the preference says.
                if (BluetoothProfile.STATE_CONNECTED == state) { // 连接
                    // 是否打开播放
                    if (!AudioController.getInstance().isPlaying() && MusicPreferences.getInstance().isBluetoothAutoStart()) {
                        AudioController.getInstance().delayPlay(3000);
                    }
                    bluetoothConnected = true;
                } else if (state == BluetoothProfile.STATE_DISCONNECTED // 断开
                        && preState != BluetoothProfile.STATE_CONNECTING) {
                    // 是否需要暂停
                    if (AudioController.getInstance().isPlaying() && MusicPreferences.getInstance().isBluetoothAutoStop()) {
                        AudioController.getInstance().pause();
                    }
                    bluetoothConnected = false;
                }
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Defaults to -1 when the extra is absent, which falls through to the pause branch
            // below if a headset was marked connected.
            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (Logger.enabled) Log.e("HeadsetPlugController", "Bluetooth state:" + bluetoothState);
            // Any adapter state other than these two, while a headset was marked connected, is
            // treated as losing it: pause if the stop preference allows, then clear the flag.
            if (bluetoothState == BluetoothAdapter.STATE_CONNECTING ||
                    bluetoothState == BluetoothAdapter.STATE_CONNECTED) {
                // 这两种状态不需要处理
            } else if (bluetoothConnected) {
                // 其他状态，处理暂停播放
                if (AudioController.getInstance().isPlaying() && MusicPreferences.getInstance().isBluetoothAutoStop()) {
                    AudioController.getInstance().pause();
                }
                bluetoothConnected = false;
            }
        }
    }
}
