package com.galmetec.student.android.activity.h5.AudioManager;

/**
 * Told when a preload ends: error is null on success.
 */
public interface PreloadCallback {
    void onComplete(String error);
}
