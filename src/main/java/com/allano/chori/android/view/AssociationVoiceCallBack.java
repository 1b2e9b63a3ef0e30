package com.allano.chori.android.view;

/**
 * What an AssociationVoiceView tells its screen. onFinish may come on a worker thread.
 */
public interface AssociationVoiceCallBack {
    void onFinish(String path);

    void onNeedPermission();

    void onRecorderStart();

    void onCancel();
}
