package com.allano.chori.android.utils;

import android.Manifest;

/**
 * 权限组。
 */
public class PermissionsConstant {
    /** The camera first: callers read the first result. */
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
