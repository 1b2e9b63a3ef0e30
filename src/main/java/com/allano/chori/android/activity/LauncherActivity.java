package com.allano.chori.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allano.chori.android.activity.h5.H5ActivityLauncher;
import com.blankj.utilcode.util.SPUtils;

/**
 * The app's start: a first launch (no privacy consent stored yet) goes through the guide to login;
 * a returning user goes straight to the H5 shell.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SPUtils.getInstance().getBoolean("privacy", false)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            H5ActivityLauncher.start(this, getIntent());
        }
        finish();
    }
}
