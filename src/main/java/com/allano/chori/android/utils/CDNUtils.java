package com.allano.chori.android.utils;

import com.allano.chori.android.Constants;

/**
 * 资源地址：full addresses and local paths come back unchanged; a server path is put on the server.
 */
public class CDNUtils {

    public static String getCdnUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://") || url.startsWith("/storage")
                || url.startsWith("/data") || url.startsWith("/sdcard") || new java.io.File(url).exists()) {
            return url;
        }
        return Constants.URL(url.startsWith("/") ? url : "/" + url);
    }
}
