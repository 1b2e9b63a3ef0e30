package com.allano.chori.android.utils;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 提示：may be called from any thread.
 */
public class MyToastUtil {

    public static void showToast(String message) {
        ToastUtils.showShort(message);
    }
}
