/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ImageUtil {
    private ImageUtil() {
    }

    /** Writes the bitmap as a JPEG to a file path, creating its folders. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
