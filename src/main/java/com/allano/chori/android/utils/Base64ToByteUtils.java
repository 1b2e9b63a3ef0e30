package com.allano.chori.android.utils;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

/**
 * 文件转 Base64。
 */
public class Base64ToByteUtils {

    /** The whole file as Base64 without line breaks. */
    public static String encodeBase64File(String path) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }
}
