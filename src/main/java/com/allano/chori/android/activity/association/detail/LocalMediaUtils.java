/*
 * Queries the device media store on a background thread and hands the results to subscribers
 * through the default EventBus, not through a return value. getMedia gathers pictures and videos
 * into one list. getImageList gathers only pictures and groups them by the name of their parent
 * directory. Both use load, which appends one FileItem for each media-store row that has a path.
 * Callers therefore receive a MediaEvent or an ImageListEvent some time after the call, posted
 * from the worker thread.
 */
package com.allano.chori.android.activity.association.detail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the pictures and videos of the media store on a worker thread and posts them, newest
 * first, as a MediaEvent.
 */
public class LocalMediaUtils {

    /**
     * Both queries fill the same list before a single sort. The final order comes from FileItem's
     * natural ordering across both kinds, not from each query's own date ordering.
     */
    public static void getMedia(final Context context) {
        new Thread(() -> {
            List<FileItem> items = new ArrayList<>();
            load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileItem.Type.Image, items);
            load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileItem.Type.Video, items);
            Collections.sort(items);
            EventBus.getDefault().post(new MediaEvent(items));
        }).start();
    }

    /** Posts the picture folders, newest pictures first, as an ImageListEvent. */
    public static void getImageList(final Context context) {
        new Thread(() -> {
            List<FileItem> items = new ArrayList<>();
            load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileItem.Type.Image, items);
            Collections.sort(items);
            // LinkedHashMap keeps folders in the order their first picture appears in the sorted
            // list. The key is only the directory's last name segment, so /a/Camera/x.jpg and
            // /b/Camera/y.jpg land in one folder named Camera.
            java.util.Map<String, ImgFolderBean> folders = new java.util.LinkedHashMap<>();
            for (FileItem item : items) {
                // A path without a parent, such as a bare file name, is filed under "/".
                java.io.File parent = new java.io.File(item.path).getParentFile();
                String name = parent == null ? "/" : parent.getName();
                ImgFolderBean folder = folders.get(name);
                if (folder == null) {
                    folder = new ImgFolderBean();
                    folder.name = name;
                    // The first picture met for each folder, after sorting, becomes that folder's
                    // cover path.
                    folder.fistImgPath = item.path;
                    folders.put(name, folder);
                }
                folder.fileItems.add(item);
            }
            EventBus.getDefault().post(new ImageListEvent(new ArrayList<>(folders.values())));
        }).start();
    }

    /**
     * Appends to out instead of returning a list, so several media kinds can be merged. Columns
     * are read by position, so indexes 0 to 3 must follow the projection order.
     */
    private static void load(Context context, Uri uri, FileItem.Type type, List<FileItem> out) {
        String[] projection = type == FileItem.Type.Video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // ContentResolver.query can return null when the provider cannot be reached; then
            // nothing is added.
            if (c == null) return;
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Rows with no file path are skipped.
                if (path == null) continue;
                FileItem item = new FileItem(path, c.getString(1), c.getString(2), type);
                // Column 3 exists only in the video projection, so duration is read only for
                // videos; image items leave it untouched.
                if (type == FileItem.Type.Video) item.duration = c.getLong(3);
                out.add(item);
            }
        }
    }
}
