package com.allano.chori.android.mediapicker.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Whether pictures may still be loaded for a context: not for a finishing or destroyed screen.
 */
public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Context context) {
        if (!(context instanceof Activity)) return context != null;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
