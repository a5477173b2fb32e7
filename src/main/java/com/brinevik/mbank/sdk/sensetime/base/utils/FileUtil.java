package com.brinevik.mbank.sdk.sensetime.base.utils;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies an asset into destDir (created if missing). Returns the file's absolute path, or null
     * when the copy fails: it never throws, so a caller waiting on the copy is always released.
     */
    public static String copyAssetsToFile(Context context, String assetName, String destDir) {
        File dest = new File(destDir, assetName);
        try {
            dest.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return dest.getAbsolutePath();
        } catch (Throwable e) {
            Logs.e("FileUtil", "copy " + assetName + " failed: " + e.getMessage());
            dest.delete();
            return null;
        }
    }
}
