/*
 * Picks GeckoH5Activity or NewH5Activity from HarmonyOsUtils.shouldUseGeckoView and builds or
 * starts an intent for the chosen class.
 */
package com.allano.chori.android.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allano.chori.android.utils.HarmonyOsUtils;

/**
 * 一句话入口：根据平台自动启动正确的 H5 Activity。
 *
 * - {@link HarmonyOsUtils#shouldUseGeckoView(Context)} 为 true：使用 GeckoView Activity
 * - 否则：使用 Android WebView Activity
 *
 * 业务层建议统一使用 {@link #createIntent(Context)} / {@link #start(Context)}，
 * 避免散落的 if-else 分支。
 */
public final class H5ActivityLauncher {

    private static final String TAG = "H5ActivityLauncher";

    private H5ActivityLauncher() {
    }

    public static Class<?> resolveTargetActivity() {
        // Passes a null context, so shouldUseGeckoView has to decide without one.
        return resolveTargetActivity(null);
    }

    public static Class<?> resolveTargetActivity(Context context) {
        return HarmonyOsUtils.shouldUseGeckoView(context)
                ? GeckoH5Activity.class
                : NewH5Activity.class;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, resolveTargetActivity(context));
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static void start(Context context, Intent intent) {
        // A null context is ignored, a null intent becomes an empty one, and the caller's extras
        // are kept while the target class is replaced.
        if (context == null) {
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, resolveTargetActivity(context));
        Log.i(TAG, "start H5 activity: " + intent.getComponent());
        context.startActivity(intent);
    }
}
