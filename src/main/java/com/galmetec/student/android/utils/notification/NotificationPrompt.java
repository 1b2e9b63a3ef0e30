/*
 * Shows a dialog on the UI thread that asks the user to enable notifications. Its positive button
 * opens this app's notification settings, using the settings screen that suits the platform
 * version.
 */
package com.galmetec.student.android.utils.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks the user to turn notifications on, leading to the app's notification settings. May be called
 * from any thread.
 */
public class NotificationPrompt {

    public static void showPermissionDialog(final Activity activity) {
        activity.runOnUiThread(() -> {
            // Skips the dialog if the activity is already finishing by the time the posted task
            // runs.
            if (activity.isFinishing()) return;
            new AlertDialog.Builder(activity)
                    .setTitle("开启通知")
                    .setMessage("打开通知，及时收到作业和消息提醒")
                    .setPositiveButton("去开启", (dialog, which) -> activity.startActivity(settingsIntent(activity)))
                    .setNegativeButton("取消", null)
                    .show();
        });
    }

    private static Intent settingsIntent(Activity activity) {
        // From API 26 there is a per-app notification settings screen keyed by package name; older
        // versions fall back to the app details screen, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }
}
