/*
 * Two file helpers: one picks a cache directory path, the other reads a whole file into memory.
 */
package com.brinevik.mobile.framework.utils;

import android.content.Context;
import android.os.Environment;

import com.brinevik.mobile.component.logging.Logs;

import java.io.File;
import java.nio.file.Files;

/**
 * 描述：文件工具
 */
public class FileUtil {

    /** 磁盘缓存目录：外部存储可用时取外部缓存目录，否则取内部缓存目录 */
    public static String getDiskCachePath(Context context) {
        File dir = null;
        // External cache is tried only when storage is mounted. getExternalCacheDir can still
        // return null, which then falls back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /** 读出整个文件；失败时返回空数组 */
    public static byte[] getFileByte(File file) {
        try {
            // Loads the whole file into memory. An empty array is returned both on failure and for
            // an empty file, so callers cannot tell them apart.
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            Logs.e("FileUtil", e.getMessage(), e);
            return new byte[0];
        }
    }
}
