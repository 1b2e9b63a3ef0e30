/*
 * Plays soundfont notes and reports headphone and Bluetooth state for an H5 page in an Activity.
 * Two soundfont assets are copied into app-private storage and loaded into the FluidSynth wrapper,
 * and notes are then played on background threads. The constructor sets normal audio mode with the
 * speakerphone on and registers a receiver for wired-headset plug and Bluetooth ACL broadcasts;
 * each handled broadcast re-checks output routing and emits "headsetDeviceChanged". Query methods
 * run on the UI thread and answer through emitted events instead of return values, and release()
 * must be called to unregister the receiver.
 */
package com.galmetec.student.android.activity.h5;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 音乐相关 Bridge：FluidSynth 播放、耳机与蓝牙状态检测及变化通知；
 * 音符播放委托给 {@link H5FluidSynthNative}。
 */
public class H5MusicNativeBridge {

    private static final String TAG = "H5MusicNativeBridge";

    private final Activity activity;
    private final H5JsEmitter emitter;
    private final AudioManager audioManager;
    private final H5FluidSynthNative fluidSynth = new H5FluidSynthNative();
    /**
     * Set once in the constructor and nulled by release(), so a second release() call does
     * nothing.
     */
    private BroadcastReceiver headsetPlugReceiver;
    /**
     * Stays null until setAudioRecorder() is called; while it is null, Bluetooth connections skip
     * switching the microphone.
     */
    private AudioRecorder audioRecorder;

    public H5MusicNativeBridge(Activity activity, H5JsEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        configureAudioSession();
        registerHeadsetReceiver();
    }

    /** 注入录音辅助类，以便蓝牙设备连接后强制使用手机麦克风 */
    public void setAudioRecorder(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }

    /** 宿主销毁时应调用 */
    public void release() {
        if (headsetPlugReceiver != null) {
            try {
                activity.unregisterReceiver(headsetPlugReceiver);
            } catch (Exception ignore) {
            }
            headsetPlugReceiver = null;
        }
    }

    /**
     * Set to true only after both soundfonts load, so an IOException leaves it false and the next
     * call starts again from the piano file.
     */
    private boolean soundfontsLoaded;

    public void loadSoundfontsIfNeeded() {
        if (soundfontsLoaded) {
            return;
        }
        try {
            // The loader is given a file path, so each asset is first copied out of the APK. The
            // piano goes through loadSoundfontFile and the woodblocks through loadSoundfontFile2.
            String piano = copyAssetToTempFile("Acoustic_Grand_Piano.sf2");
            fluidSynth.loadSoundfontFile(piano);
            String woodblocks = copyAssetToTempFile("Woodblocks.sf2");
            fluidSynth.loadSoundfontFile2(woodblocks);
            soundfontsLoaded = true;
        } catch (IOException e) {
            Log.e(TAG, "loadSoundfonts failed", e);
            soundfontsLoaded = false;
        }
    }

    /**
     * 播放音符（FluidSynth noteOn）
     */
    public void fluidsynthNoteOn(final int key, final int instrumentChannel, final float gain) {
        // Each note gets its own new thread so the caller is not blocked while FluidSynth plays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fluidSynth.playSoundfont(key, instrumentChannel, gain);
            }
        }).start();
    }

    public void nativeHeadsetCheck() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean hasHeadset = false;
                // getDevices needs API 23; on older versions hasHeadset stays false and only the
                // Bluetooth check decides the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
                    for (AudioDeviceInfo deviceInfo : audioDevices) {
                        // USB devices count only when they are output sinks.
                        if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                                || deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
                                || (deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                                && deviceInfo.isSink())) {
                            hasHeadset = true;
                            break;
                        }
                    }
                }
                if (emitter != null) {
                    // Sends "1" when a wired or USB headset or any checked Bluetooth profile is
                    // connected, and "0" only when neither is. For example, no wired headset but a
                    // connected A2DP device gives "1".
                    emitter.emitEvent("nativeHeadsetCheck", (!hasHeadset && !isBlueToothConnected()) ? "0" : "1");
                }
            }
        });
    }

    public void nativeAskBlueToothConnect() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (emitter == null) {
                    return;
                }
                emitter.emitEvent("changeLacenty", isBlueToothConnected() ? "bluetooth" : "nobluetooth");
            }
        });
    }

    private void configureAudioSession() {

        // Normal mode with the speakerphone on routes playback to the loudspeaker. An active SCO
        // link is stopped so it does not take over audio routing.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        audioManager.setSpeakerphoneOn(true);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }

    private void registerHeadsetReceiver() {
        headsetPlugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // The "state" extra is 0 when unplugged and 1 when plugged in. The -1 default
                    // for a missing extra matches neither branch, so no change is reported.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {

                        onAudioDeviceChanged(false, "headset");
                    } else if (state == 1) {

                        onAudioDeviceChanged(true, "headset");
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                        || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // A Bluetooth broadcast without a device extra is ignored.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                            onAudioDeviceChanged(true, "bluetooth");
                        } else {
                            onAudioDeviceChanged(false, "bluetooth");
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        activity.registerReceiver(headsetPlugReceiver, filter);
    }

    private void onAudioDeviceChanged(boolean connected, String deviceType) {
        // Only a Bluetooth connection forces recording onto the phone microphone; wired-headset
        // changes and disconnects skip this.
        if (connected && ("bluetooth".equals(deviceType))) {
            if (audioRecorder != null) {
                audioRecorder.forceUsePhoneMicrophone(activity);
            }
        }
        // When neither A2DP nor a wired headset is active, the speakerphone is turned back on so
        // output falls back to the loudspeaker.
        if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
            Log.d(TAG, "音频输出到耳机");
        } else {
            Log.d(TAG, "音频输出到手机扬声器");
            audioManager.setSpeakerphoneOn(true);
        }
        if (emitter != null) {
            // The payload is empty, so the page learns only that something changed, not what the
            // new state is.
            emitter.emitEvent("headsetDeviceChanged", "");
        }
    }

    private boolean isBlueToothConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            // A connection on any one of the three profiles is enough. A missing or disabled
            // adapter returns false without querying any profile.
            int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);

            int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            int healthState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            if (a2dpState == BluetoothProfile.STATE_CONNECTED ||
                    headsetState == BluetoothProfile.STATE_CONNECTED ||
                    healthState == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    private String copyAssetToTempFile(String assetFileName) throws IOException {
        try (InputStream inputStream = activity.getAssets().open(assetFileName)) {

            // The copy is named "tmp_" plus the asset name in app-private storage, and
            // MODE_PRIVATE overwrites any earlier copy on each call.
            String tempFileName = "tmp_" + assetFileName;
            try (FileOutputStream outputStream = activity.openFileOutput(tempFileName, Context.MODE_PRIVATE)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4096-byte chunks until read() returns -1 at the end of the asset.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // The path is built from getFilesDir(), the same directory openFileOutput writes to.
            return activity.getFilesDir() + "/" + tempFileName;
        }
    }
}
