package com.allano.chori.android.mediapicker.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera app into a new file, and adds captures to the gallery.
 */
public class MeidaCaptureManager {
    private final Context context;
    private String currentPhotoPath;

    public MeidaCaptureManager(Context context) {
        this.context = context;
    }

    /** A camera-app intent whose photo goes to a new file of the app's Pictures folder. */
    public Intent dispatchTakePictureIntent() throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) throw new IOException("no pictures folder");
        dir.mkdirs();
        File photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        currentPhotoPath = photo.getAbsolutePath();
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** Adds the last photo taken to the gallery. */
    public void galleryAddPhoto() {
        if (currentPhotoPath != null) {
            MediaScannerConnection.scanFile(context, new String[]{currentPhotoPath}, new String[]{"image/jpeg"}, null);
        }
    }

    /** Adds a recorded video to the gallery. */
    public void galleryAddVideo(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, new String[]{"video/mp4"}, null);
        } else if (uri != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
