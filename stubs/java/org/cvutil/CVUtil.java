/* Stand-in for the outside document-cropping library org.cvutil (not served): it hands the bitmap
 * back uncropped. */
package org.cvutil;

import android.graphics.Bitmap;

public class CVUtil {
    private static final CVUtil INSTANCE = new CVUtil();

    public static CVUtil getInstance() {
        return INSTANCE;
    }

    public Bitmap calibrationCropBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
