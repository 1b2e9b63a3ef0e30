package com.allano.chori.android.activity.association.detail;

import java.util.List;

/**
 * The picture folders found by LocalMediaUtils.getImageList.
 */
public class ImageListEvent {
    public final List<ImgFolderBean> list;

    public ImageListEvent(List<ImgFolderBean> list) {
        this.list = list;
    }
}
