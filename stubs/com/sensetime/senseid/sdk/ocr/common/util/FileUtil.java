/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** Copies an asset to a file path, creating its folders; false when the asset is missing. */
    public static boolean copyAssetsToFile(Context context, String assetName, String destFilePath) {
        File dest = new File(destFilePath);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            dest.delete();
            return false;
        }
    }
}
