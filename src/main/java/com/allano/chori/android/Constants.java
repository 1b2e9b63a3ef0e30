package com.allano.chori.android;

/**
 * 服务器地址和全局标记。
 * The server base is one setting: the system property "app.server" (loopback by default); the
 * REST API, the H5 pages and the start page all hang off it.
 */
public class Constants {
    public static final String SERVER = System.getProperty("app.server", "http://127.0.0.1:8080");

    /** Start page of the H5 app. */
    public static final String WEB_URL = SERVER + "/h5-students/index.html";

    /** Values of the intent extra "from" for the art-circle and questionnaire pages. */
    public static final String ART_CIRCLE_TAG = "artCircle";
    public static final String QUESTIONNAIRE_TAG = "questionnaire";

    public static final String[] GRADES_ARRAY = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    /** The current main tab. */
    public static int cIndex = 0;
    /** False once the user declines an update. */
    public static boolean IS_UPDATE = true;
    /** Set on logout so that notices show again. */
    public static boolean isShowNotice = true;

    /** REST API address of a path such as "/v2/lessons". */
    public static String URL(String path) {
        return SERVER + path;
    }

    /** Address of an H5 page, path with its hash route. */
    public static String URLH5(String path) {
        return SERVER + path;
    }

    /** Whether the address is on the server above, so a page there may use the app's bridge and token. */
    public static boolean isServerUrl(String url) {
        return url != null && (url + "/").startsWith(SERVER + "/");
    }

    /** Debug build: the system property "app.debug" is true. */
    public static boolean isDEBUG() {
        return Boolean.getBoolean("app.debug");
    }
}
