/*
 * Static helpers for the H5 cache files: recursive file deletion, stream factories built on the
 * app's secure file and asset stream classes, and MD5 hashing. Each stream factory returns null
 * instead of throwing. Each MD5 helper opens a stream, hashes it with fileStreamMd5, closes it in
 * finally and returns null on any failure.
 */
package com.brinevik.mobile.h5core.h5cache.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.security.codec.HexUtil;
import com.brinevik.safe.io.AssetFileInputStream;
import com.brinevik.safe.io.SecurityFileInputStream;
import com.brinevik.safe.io.SecurityFileOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class H5CacheFileTool {

    /**
     * 删除指定目录下的所有文件
     */
    public static boolean deleteDirectory(String directoryPath) {
        // A missing path or a plain file is reported as success, since only an existing directory
        // is walked.
        File directoryObj = new File(directoryPath);
        if (directoryObj.exists() && directoryObj.isDirectory()) {
            // The walk stops at the first file that cannot be deleted, so files after it stay.
            for (File f : directoryObj.listFiles()) {
                if (f.exists()) {
                    if (f.isFile()) {
                        if (!f.delete()) {
                            return false;
                        }
                    } else {
                        // A failure inside a subdirectory reports false too; the emptied
                        // subdirectories themselves are kept.
                        if (!deleteDirectory(f.getAbsolutePath())) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * 构建安全的assets文件File输入流对象
     */
    public static InputStream assetsCacheFileInputStream(Context context, String fileName) {
        InputStream inputStream;
        try {
            inputStream = new AssetFileInputStream(context, fileName);
        } catch (Exception e) {
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * 计算assets安全File文件的MD5值
     */
    public static String cacheAssetFileMd5(Context context, String fileName) {
        // Null or empty names return null before any stream is opened.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String md5Value = null;
        InputStream inputStream = null;
        try {
            inputStream = assetsCacheFileInputStream(context, fileName);
            // If the asset stream could not be built it is null, so the read in fileStreamMd5
            // throws; that is logged here and the result stays null.
            md5Value = fileStreamMd5(inputStream);
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        } finally {
            SafeCloseUtils.close(inputStream);
        }
        return md5Value;
    }

    /**
     * 构建缓存File文件输入流对象
     */
    public static InputStream cacheFileInputStream(File file) {
        InputStream inputStream;
        try {
            inputStream = new SecurityFileInputStream(file.getAbsolutePath());
        } catch (Exception e) {
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * 构建缓存File文件输出流对象
     */
    public static OutputStream cacheFileOutputStream(File file) {
        OutputStream outputStream;
        try {
            outputStream = new SecurityFileOutputStream(file.getAbsolutePath());
        } catch (Exception e) {
            outputStream = null;
        }
        return outputStream;
    }

    /**
     * 计算缓存File文件的MD5值
     */
    public static String cacheFileMd5(File file) {
        String md5Value = null;

        // Missing files and directories skip hashing and return null.
        if (file != null && file.exists() && file.isFile()) {
            InputStream inputStream = null;
            try {
                inputStream = cacheFileInputStream(file);
                md5Value = fileStreamMd5(inputStream);
            } catch (Exception e) {
                Logs.e("Exception", e.getMessage(), e);
            } finally {
                SafeCloseUtils.close(inputStream);
            }
        }
        return md5Value;
    }

    /**
     * 计算文件输入流的MD5值
     * @throws Exception
     */
    public static String fileStreamMd5(InputStream is) throws Exception {
        String md5Value = null;

        MessageDigest md = MessageDigest.getInstance("MD5");
        // Reads up to 10 240 bytes at a time, so a 25 000-byte file needs at least three reads.
        byte[] dataBytes = new byte[1024 * 10];

        int nread = 0;
        // Only the nread bytes returned by each read are hashed, not the full buffer.
        while ((nread = is.read(dataBytes)) > 0) {
            md.update(dataBytes, 0, nread);
        }

        // The 16-byte digest is turned into text by HexUtil.encode, and that text is what the MD5
        // helpers return.
        md5Value = HexUtil.encode(md.digest());

        md.reset();
        return md5Value;
    }

}
