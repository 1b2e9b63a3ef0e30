/*
 * Reports whether the user allows this app's notifications, through NotificationManagerCompat,
 * which also covers older platform versions.
 */
package com.galmetec.student.android.utils.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限检查。
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
