package com.allano.chori.android.activity.association.camera.cameralibrary;

import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;

/**
 * Holds the listener that the camera view delivers its results to: the screen that set it last.
 */
public class CameraInterface {
    private static final CameraInterface INSTANCE = new CameraInterface();

    private JCameraListener listener;

    public static CameraInterface getInstance() {
        return INSTANCE;
    }

    public void setjCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }

    public JCameraListener getjCameraLisenter() {
        return listener;
    }
}
