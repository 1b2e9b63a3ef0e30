/*
 * Serves cursors built from static file lists: a query whose URI contains /video/ reads VIDEOS,
 * with durations from VIDEO_MS, and any other query reads IMAGES. Tests fill these lists before a
 * screen queries. Before answering, query can wait up to two seconds for an EventBus subscriber to
 * MediaEvent, so the answer does not come before the screen is listening. getType, insert, delete
 * and update answer null or 0 and change nothing.
 */
package com.allano.chori.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Plays the system's media store for the tests: the pictures and videos a test puts in it. */
public class MediaStoreFake extends ContentProvider {
    /**
     * Static, so their contents stay across queries and tests until a test changes them.
     */
    public static final List<File> IMAGES = new ArrayList<>();
    public static final List<File> VIDEOS = new ArrayList<>();
    /**
     * Durations in milliseconds, indexed like VIDEOS; when the duration column is asked for, it
     * needs at least as many entries as VIDEOS.
     */
    public static final List<Long> VIDEO_MS = new ArrayList<>();
    /** Whether a query waits for a MediaEvent listener (screens that load through EventBus). */
    public static boolean waitForListener = true;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // like a real media store, answer after the screen that asked is listening for the result
        long end = System.currentTimeMillis() + 2000;
        // Polls every 5 ms and stops when a subscriber appears, when the two seconds pass, or at
        // once when waitForListener is false; in each case the query then answers.
        while (waitForListener && !org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(
                com.allano.chori.android.activity.association.detail.MediaEvent.class) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the query still answers.
                break;
            }
        }
        // Any URI whose text contains /video/, such as the external video media URI, selects the
        // video list.
        boolean video = uri.toString().contains("/video/");
        List<File> files = video ? VIDEOS : IMAGES;
        // The columns follow the caller's projection, and each row below fills them in the same
        // order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            List<Object> row = new ArrayList<>();
            for (String column : projection) {
                // Columns are filled from the file: DATA is the path, DISPLAY_NAME the name,
                // DATE_ADDED the text of 1000 plus the index (the third file gets 1002, so date
                // order matches list order), DURATION comes from VIDEO_MS for videos and is 0 for
                // images, and SIZE is the file length; any other column is null.
                if (column.equals(MediaStore.MediaColumns.DATA)) row.add(files.get(i).getPath());
                else if (column.equals(MediaStore.MediaColumns.DISPLAY_NAME)) row.add(files.get(i).getName());
                else if (column.equals(MediaStore.MediaColumns.DATE_ADDED)) row.add(String.valueOf(1000 + i));
                else if (column.equals(MediaStore.Video.Media.DURATION)) row.add(video ? VIDEO_MS.get(i) : 0L);
                else if (column.equals(MediaStore.MediaColumns.SIZE)) row.add(files.get(i).length());
                else row.add(null);
            }
            // Adds one row per file in list order; the selection and sort arguments are never
            // read.
            cursor.addRow(row.toArray());
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
