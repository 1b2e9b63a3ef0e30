/* Stand-in for small-video-record2's settings holder, which no registry serves. */
package com.mabeijianxi.smallvideorecord2;

/**
 * logPath is ignored and no native library is loaded in this stub, unlike the library's
 * initialize.
 */
public class JianXiCamera {
    private static String videoCachePath;
    private static boolean debug;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
        debug = isDebug;
    }
}
