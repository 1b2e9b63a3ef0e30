package com.allano.chori.android.mediapicker.entity;

/**
 * A picture or video of the media store: its path and, for a video, its length in ms.
 */
public class MediaBean {
    private final String path;
    private final long duration;

    public MediaBean(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
