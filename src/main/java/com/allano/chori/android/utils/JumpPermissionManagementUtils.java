/*
 * Opens the system's details screen for this app, where the user can grant permissions, through a
 * package URI built from the activity's own package name.
 */
package com.allano.chori.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到应用权限设置页。
 */
public class JumpPermissionManagementUtils {

    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
