/*
 * Turns a file path into a Uri that other apps can open: a FileProvider content Uri from Android N
 * on, a plain file Uri before that.
 */
package com.brinevik.mobile.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.brinevik.mobile.framework.app.application.YTBaseApplication;

import java.io.File;

/**
 * 描述：文件路径转 Uri（N 及以上经 FileProvider，authority 为 包名.provider）
 */
public class UriFromFileUtil {

    public static Uri fromFile(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = YTBaseApplication.getInstance();
            // The authority must match a declared FileProvider, and FileProvider throws
            // IllegalArgumentException for a file outside its configured paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
