package com.allano.chori.android.view.core;

/**
 * What a Recorder tells its host. onFinish may come on a worker thread.
 */
public interface Callback {
    void onStart();

    void onFinish(String path);

    void onPermissionDenied();
}
