package com.allano.chori.android.utils;

import android.content.res.Configuration;

import com.blankj.utilcode.util.Utils;

/**
 * 设备类型。
 */
public class ViewUtils {

    /** A tablet: a large or extra-large screen. */
    public static boolean isPad() {
        return (Utils.getApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
