package com.allano.chori.android.event;

import java.io.File;
import java.util.List;

/**
 * Files made ready for upload, with their upload type (1 image, 2 audio, 3 video).
 */
public class ZipEvent {
    private final int type;
    private final List<File> fileList;

    public ZipEvent(int type, List<File> fileList) {
        this.type = type;
        this.fileList = fileList;
    }

    public int getType() {
        return type;
    }

    public List<File> getFileList() {
        return fileList;
    }
}
