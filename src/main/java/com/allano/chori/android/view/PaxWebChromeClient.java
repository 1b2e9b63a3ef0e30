package com.allano.chori.android.view;

import android.content.Intent;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * A chrome client that hears the results of the screens its page started. The pages' file inputs
 * answer through WorkPushAssetsEvent instead, so there is nothing to deliver here.
 */
public class PaxWebChromeClient extends WebChromeClient {

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
