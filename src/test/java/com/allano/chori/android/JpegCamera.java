/*
 * Acts as a Robolectric shadow for android.hardware.Camera that answers takePicture synchronously
 * with JPEG bytes encoded from a solid-colour bitmap, so the code under test gets image data it
 * can decode.
 */
package com.allano.chori.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Plays the camera device: a picture comes back as a real 40x30 blue JPEG. */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at quality 90. Only the jpeg callback is called, the shutter and raw callbacks
        // are never invoked, and with a null jpeg callback nothing is delivered.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
