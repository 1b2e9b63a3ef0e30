package com.allano.chori.android.mediapicker.adapter;

import android.content.Context;

import com.allano.chori.android.mediapicker.entity.MediaBean;

import java.util.List;

/**
 * The picker's media list (the grid adapter's data).
 */
public class MediaPickerAdapter extends MediaPickerGridAdapter {

    public MediaPickerAdapter(List<MediaBean> media, Context context, String mediaType) {
        super(media, context, mediaType);
    }
}
