/*
 * Compresses a batch of files on a new thread and posts the results, in input order, as one
 * ZipEvent on EventBus. For type 1, each file is decoded at a power-of-two sample chosen so that
 * its longer side falls to at most 1920, then written as a JPEG at quality 80. A file that fails
 * to decode or to write is passed on unchanged, so the event carries one entry per input. Other
 * types are passed through as they are.
 */
package com.allano.chori.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allano.chori.android.event.ZipEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：on a worker thread, pictures (type 1) are scaled to at most 1920 px and saved as JPEG
 * in outDir (null: ComPressUtils.getZipPicPath()); other files go as they are. The result is
 * posted as a ZipEvent.
 */
public class ZipPicUtil {
    private static final int MAX_SIDE = 1920;

    public static void zipPic(final List<File> files, final int type, final String outDir) {
        new Thread(() -> {
            List<File> ready = new ArrayList<>();
            for (File file : files) {
                // The output directory is resolved for each file, so ComPressUtils.getZipPicPath()
                // is asked every time when outDir is null.
                ready.add(type == 1 ? compress(file, outDir == null ? ComPressUtils.getZipPicPath() : outDir) : file);
            }
            EventBus.getDefault().post(new ZipEvent(type, ready));
        }).start();
    }

    private static File compress(File file, String outDir) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The sample doubles until the longer side divided by it fits. For example, a 4000 px side
        // gives 2000 at 2, which is still too big, so the sample becomes 4 and the side 1000.
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return file;
        File out = new File(outDir, "zip_" + System.nanoTime() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out;
        } catch (IOException e) {
            return file;
        }
    }
}
