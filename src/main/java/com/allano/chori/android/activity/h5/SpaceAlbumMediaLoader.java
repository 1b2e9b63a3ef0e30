/*
 * Reads every video in the device's external media store on a background thread and delivers the
 * results as a MediaEvent on the default EventBus. loadVideosOnly starts the thread.
 * loadVideosInto queries path, display name, date added and duration, newest first, and builds one
 * FileItem per row. The list is then re-sorted and posted from the worker thread, so each
 * subscriber chooses the thread it receives on.
 */
package com.allano.chori.android.activity.h5;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.activity.association.detail.MediaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 从系统媒体库加载视频，结果通过 EventBus 以 MediaEvent 发送
 */
public final class SpaceAlbumMediaLoader {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private SpaceAlbumMediaLoader() {}
    public static void loadVideosOnly(Context context) {
        // Each call starts its own thread, and nothing stops that thread once it has started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> listEntries = new ArrayList<>();
                SpaceAlbumMediaLoader.loadVideosInto(context, listEntries);
                // FileItem's natural ordering decides the final order, replacing the DESC order of
                // the query.
                Collections.sort(listEntries);
                // The event is posted even when the list is empty, so subscribers always get a
                // result.
                EventBus.getDefault().post(new MediaEvent(listEntries));
            }
        }).start();
    }

    /** 仅视频（含 duration） */
    private static void loadVideosInto(Context context, List<FileItem> out) {
        if (out == null) return;
        // Any existing entries are dropped, so the list holds only this query's rows.
        out.clear();

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED
        };
        String order = MediaStore.Video.Media.DATE_ADDED + " DESC";

        Cursor cur = context.getContentResolver().query(uri, proj, null, null, order);
        // If the query returns no cursor, the list is left empty.
        if (cur == null) return;
        try {
            // An early return here still goes through finally, so the cursor is closed.
            if (cur.getCount() == 0) return;
            while (cur.moveToNext()) {
                // All four columns are in the projection, so each index lookup finds its column.
                int dataIdx = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                int nameIdx = cur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int timeIdx = cur.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int durIdx  = cur.getColumnIndex(MediaStore.Video.Media.DURATION);

                String path = cur.getString(dataIdx); // Android 10+ 可能为 null
                String name = cur.getString(nameIdx);
                // DATE_ADDED is kept as text rather than as a number.
                String time = cur.getString(timeIdx);
                // The duration is in milliseconds; the adapter hides its label when this is 0.
                long   dur  = cur.getLong(durIdx);

                FileItem item = new FileItem(path, name, time, FileItem.Type.Video);
                item.duration = dur;
                out.add(item);
            }
        } finally {
            // Runs on every exit path, including the empty-result return.
            cur.close();
        }
    }

}
