package com.allano.chori.android.event;

import java.util.List;

/**
 * Files picked or captured for a page's file input: their paths and type ("image", "video",
 * "audio"); both null when the user cancelled.
 */
public class WorkPushAssetsEvent {
    private final List<String> path;
    private final String type;

    public WorkPushAssetsEvent(List<String> path, String type) {
        this.path = path;
        this.type = type;
    }

    public List<String> getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
