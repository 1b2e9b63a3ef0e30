package com.allano.chori.android.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * 弹窗背景。
 */
public class NoticeUtils {

    /** Dims the top activity's window behind a popup: 1 is clear, 0.5 half dark. */
    public static void setBackgroundAlpha(float alpha) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
