/*
 * Returns the absolute path of the zip_pic folder under the app's cache directory, creating the
 * folder on each call if it is absent.
 */
package com.allano.chori.android.utils;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 压缩目录：where pictures are compressed before upload.
 */
public class ComPressUtils {

    public static String getZipPicPath() {
        File dir = new File(Utils.getApp().getCacheDir(), "zip_pic");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
