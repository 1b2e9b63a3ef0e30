package com.allano.chori.android.utils;

import android.content.Context;
import android.provider.Settings;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * 设备标识。
 */
public class PKUtil {

    /** The device id sent with every request: the MD5 of the device's ANDROID_ID. */
    public static String getM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return EncryptUtils.encryptMD5ToString(androidId == null ? "" : androidId);
    }
}
