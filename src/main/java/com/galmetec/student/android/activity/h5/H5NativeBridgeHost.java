/*
 * Declares what the bridge handler needs from its owner: the activity, the JavaScript emitter,
 * audio player and recorder, four feature bridges and status bar control.
 */
package com.galmetec.student.android.activity.h5;

import android.app.Activity;

import com.galmetec.student.android.activity.h5.AudioManager.PlayAudioManager;

public interface H5NativeBridgeHost {
    Activity getActivity();

    H5JsEmitter getEmitter();

    PlayAudioManager getPlayAudioManager();

    AudioRecorder getAudioRecorder();

    H5SpaceNativeBridge getSpaceBridge();

    H5MusicNativeBridge getMusicBridge();

    H5CommonNativeBridge getCommonBridge();

    H5FileChooserBridge getFileChooserBridge();

    void hideStatusBar();

    void showStatusBar();
}
