package com.allano.chori.android.view;

import android.content.Context;

import com.allano.chori.android.activity.task.LargePhotoView;

import java.util.List;

/**
 * Full-screen pictures from a position (the photo viewer of the task screens).
 */
public class ImagePreview extends LargePhotoView {

    public ImagePreview(Context context, int position, List<String> paths) {
        super(context, position, paths);
    }
}
