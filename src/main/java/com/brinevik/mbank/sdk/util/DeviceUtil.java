/*
 * Produces a device identifier and caches it in three places: a static field, private shared
 * preferences and a file under external storage. getDeviceUUID checks memory, then preferences,
 * then the file. It derives a new value only when none of them yields one, preferring the
 * telephony device id and falling back to a random UUID. The winning value is written to
 * preferences, and a value found in preferences is copied out to the file. Without the matching
 * storage permission, file reads return empty and file writes do nothing.
 */
package com.brinevik.mbank.sdk.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Process-wide cache where an empty string means not yet resolved, so an empty result is
     * looked up again on the next call.
     */
    private static String deviceId = "";
    private static final String saveFilePath = Environment.getExternalStorageDirectory() + "/.INSTALLATION";

    /** 获取UUID */
    public static synchronized String getDeviceUUID(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdFromSp(context);
            if (TextUtils.isEmpty(deviceId)) {
                File sidFile = createFileControl(context);
                try {
                    // Example: with no preferences entry and no file, the id is derived fresh,
                    // written to the file, then stored in preferences.
                    if (!sidFile.exists()) {
                        deviceId = getDeviceIdOrUUID(context);
                        putDeviceIdToFile(context, sidFile, deviceId);
                    } else {
                        deviceId = getDeviceIdFormFile(context, sidFile);
                        // The file exists but read back empty, for example without
                        // READ_EXTERNAL_STORAGE, so a new id is derived; it goes to preferences
                        // but not back to the file.
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = getDeviceIdOrUUID(context);
                        }
                    }
                    putDeviceIdToSp(context, deviceId);
                } catch (Exception e) {
                    // 文件写入失败时仍保存并返回已得到的id
                    Logs.e("Exception", e.getMessage(), e);
                    putDeviceIdToSp(context, deviceId);
                }
            } else {
                // Preferences already hold the id, so it is copied into the external file, which
                // lets a later lookup recover it if preferences are cleared.
                File sidFile = createFileControl(context);
                try {
                    putDeviceIdToFile(context, sidFile, deviceId);
                } catch (IOException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
            }
        }
        return deviceId;
    }

    private static String getDeviceIdFromSp(Context context) {
        return context.getSharedPreferences("YT_DEVICE.SP", Context.MODE_PRIVATE).getString("YT_DEVICE_SID", "");
    }

    private static void putDeviceIdToSp(Context context, String deviceId) {
        context.getSharedPreferences("YT_DEVICE.SP", Context.MODE_PRIVATE).edit().putString("YT_DEVICE_SID",
                deviceId).commit();
    }

    /** 创建文件，获取文件储存句柄 */
    private static File createFileControl(Context context) {
        // The path is external storage, then .INSTALLATION, then the application id, so each
        // application id gets its own directory.
        String path =  saveFilePath + File.separator + AndroidUtil.getApplicationId(context);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "YT_DEVICE.SID");
    }

    /** 从文件中读取sid */
    private static String getDeviceIdFormFile(Context context, File sidFile) throws IOException {
        String sid = "";
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                RandomAccessFile f = new RandomAccessFile(sidFile, "r");
                // The whole file is read as one string in the platform default charset; its length
                // must fit in an int.
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                sid = new String(bytes);
            } catch (Exception ignored) {

            }
        }
        return sid;
    }

    /** 将sid存入文件中 */
    private static void putDeviceIdToFile(Context context, File installation, String deviceId) throws IOException {
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileOutputStream out = new FileOutputStream(installation);
            out.write(deviceId.getBytes());
            out.close();
        }
    }

    /** 获取sid 或 uuid */
    private static String getDeviceIdOrUUID(Context context) {
        String sid = getDeviceId(context);
        // An empty telephony id, which is what API levels above P yield, falls back to a random
        // UUID.
        return TextUtils.isEmpty(sid) ? UUID.randomUUID().toString() : sid;
    }

    /** 获取sid */
    @SuppressWarnings("deprecation")
    private static String getDeviceId(Context context) {
        // Above P (API 28) the device id is not requested at all, so callers get an empty string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        String sid = "";
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (!StringUtil.isEmpty(tm.getDeviceId())) {
                    sid = tm.getDeviceId();
                }
            } catch (Exception ignored) {
            }
        }
        return sid;
    }
}
