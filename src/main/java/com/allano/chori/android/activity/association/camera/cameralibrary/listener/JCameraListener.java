package com.allano.chori.android.activity.association.camera.cameralibrary.listener;

import android.graphics.Bitmap;

/**
 * Results of the camera view, on the main thread: a photo, or a video with its first frame.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
