package com.allano.chori.android.activity.association.detail;

import java.util.List;

/**
 * The media found by a loader.
 */
public class MediaEvent {
    public final List<FileItem> mediaList;

    public MediaEvent(List<FileItem> mediaList) {
        this.mediaList = mediaList;
    }
}
