/*
 * Returns a device identifier that stays the same across calls, kept in three places: a static
 * cache, a private SharedPreferences entry, and a file on external storage in a folder named by
 * the application ID. A lookup tries the cache, then the preferences, then the file. A new value
 * comes from the phone's device ID, or else from a random UUID. A value found in one store is
 * copied into the others, so each store can restore the rest.
 */
package com.brinevik.mobile.biz.h5.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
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
     * Empty means the ID has not been resolved in this process yet. Once it is set, getDeviceUUID
     * returns it without reading the preferences or the file.
     */
    private static String deviceId = "";
    /**
     * Evaluated once at class load. The ID file sits at this root, then the application ID folder,
     * then YT_DEVICE.SID.
     */
    private static final String saveFilePath = Environment.getExternalStorageDirectory() + "/.INSTALLATION";

    /**
     * Synchronized on the class, so two threads cannot each generate a different ID and store it.
     */
    public static synchronized String getDeviceUUID(Context context) {

        String idSp;
        if (TextUtils.isEmpty(deviceId)) {
            idSp = getDeviceIdFromSp(context);
            if (TextUtils.isEmpty(idSp)) {
                File file = createFileControl(context);
                try {
                    // When there is no file yet, a new ID is generated and written to the file.
                    // The preferences write follows after the try block.
                    if (!file.exists()) {
                        idSp = getDeviceIdOrUUID(context);
                        deviceId = idSp;
                        putDeviceIdToFile(context, file, idSp);
                    } else {
                        idSp = getDeviceIdFormFile(context, file);
                        if (!TextUtils.isEmpty(idSp)) {
                            deviceId = idSp;
                        } else {
                            idSp = getDeviceIdOrUUID(context);
                            deviceId = idSp;
                        }
                    }
                } catch (Exception e) {
                    // A failed file write is only logged; the new ID is still saved and returned.
                    Logs.e("Exception", e.getMessage(), e);
                }
                // This runs even after an exception, so the preferences get whatever idSp holds at
                // that point.
                putDeviceIdToSp(context, idSp);
            } else {
                // On a preferences hit, the file is rewritten to match, which recreates it if it
                // was deleted.
                deviceId = idSp;
                File file = createFileControl(context);
                try {
                    putDeviceIdToFile(context, file, deviceId);
                } catch (IOException ex) {
                    Logs.e("Exception", ex.getMessage(), ex);
                }
            }
        }
        return deviceId;
    }

    private static String getDeviceIdFromSp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YT_DEVICE.SP", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("YT_DEVICE_SID", "");
        return deviceId;
    }

    private static void putDeviceIdToSp(Context context, String deviceId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YT_DEVICE.SP", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("YT_DEVICE_SID", deviceId).commit();
    }

    private static File createFileControl(Context context) {
        String appIdPath = saveFilePath + File.separator + AndroidUtil.getApplicationId(context);
        File control = new File(appIdPath);
        if (!control.exists()) {
            control.mkdirs();
        }
        File installation = new File(control, "YT_DEVICE.SID");
        return installation;
    }

    private static String getDeviceIdFormFile(Context context, File file) throws IOException {
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                RandomAccessFile f = new RandomAccessFile(file, "r");
                // Reads the whole file, with the length cast to int. The bytes are decoded with
                // the platform default charset. Any failure returns an empty string, which the
                // caller treats like an empty file.
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                return new String(bytes);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    private static void putDeviceIdToFile(Context context, File file, String deviceId) throws IOException {
        // Without write permission, nothing is written and no error is raised.
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(deviceId.getBytes());
            out.close();
        }
    }

    private static String getDeviceIdOrUUID(Context context) {
        String id = getDeviceId(context);
        // Falls back to a random UUID when the phone ID is empty, so the result is never empty.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    private static String getDeviceId(Context context) {
        String deviceId = "";
        // The phone ID is only requested on API levels up to P (28) with READ_PHONE_STATE granted.
        // Otherwise, or on any exception, the empty default is returned.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.P &&
                PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = StringUtil.isEmpty(tm.getDeviceId()) ? deviceId : tm.getDeviceId();
            } catch (Exception ignored) {
            }
        }
        return deviceId;
    }


}
