/*
 * Queries the media store on a new thread for either videos or images, chosen by mediaType. The
 * resulting MediaBean list goes back through the callback on the activity's UI thread.
 */
package com.allano.chori.android.mediapicker.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.allano.chori.android.mediapicker.MediaPickerActivity;
import com.allano.chori.android.mediapicker.entity.MediaBean;
import com.allano.chori.android.mediapicker.event.MediaResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pictures or videos of the media store, newest first, on a worker thread.
 */
public class MediaStoreHelper {

    public static void getMediaDirs(final Activity activity, final String mediaType, final MediaResultCallback callback) {
        new Thread(() -> {
            boolean video = MediaPickerActivity.TYPE_OF_VIDEO.equals(mediaType);
            Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Column 0 is the file path. The duration column is requested only for videos, so
            // images get duration 0.
            String[] projection = video ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION}
                    : new String[]{MediaStore.MediaColumns.DATA};
            final List<MediaBean> media = new ArrayList<>();
            // A null cursor gives an empty list, and try-with-resources closes a non-null one.
            // Rows with a null path are skipped.
            try (Cursor c = activity.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    if (c.getString(0) != null) media.add(new MediaBean(c.getString(0), video ? c.getLong(1) : 0));
                }
            }
            // The callback is called even when nothing is found, with an empty list.
            activity.runOnUiThread(() -> callback.onResultCallback(media));
        }).start();
    }
}
