/*
 * Checks runtime permissions and runs either a granted or a denied callback once the answer is
 * known. A request stores its two callbacks in a shared map under a fresh request code. The
 * hosting activity must forward its onRequestPermissionsResult call here; that call removes the
 * entry for the code and runs one callback. Handing out a code and removing an entry both lock the
 * map.
 */
package com.brinevik.mobile.biz.h5.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时权限：检查、请求（回调式），结果由 Activity 的 onRequestPermissionsResult 转交
 */
public class PermissionHelper {

    /** 请求码只用低 16 位（FragmentActivity 的要求） */
    private static final int FIRST_CODE = 0x4000;
    /**
     * The next request code to hand out, shared by every caller and changed only while holding the
     * lock on pending.
     */
    private static int nextCode = FIRST_CODE;

    private static final Map<Integer, Runnable[]> pending = new HashMap<>();

    /** 全部已授予时为 true */
    public static boolean isPermissionGranted(Context context, String... permissions) {
        // An empty permission list passes as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限都已授予（或低于 M）时立即执行 onGranted，否则请求权限，结果到达后执行 onGranted 或 onDenied
     */
    public static void runOnPermissionGranted(Activity activity, Runnable onGranted, Runnable onDenied,
                                              String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isPermissionGranted(activity, permissions)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        int code;
        synchronized (pending) {
            code = nextCode;
            // Codes run from 0x4000 up to 0xFFFF and then wrap, so the request after the one given
            // 0xFFFF gets 0x4000 again.
            nextCode = nextCode >= 0xFFFF ? FIRST_CODE : nextCode + 1;
            pending.put(code, new Runnable[]{onGranted, onDenied});
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * 权限请求结果：取出该请求码的回调，全部授予执行 onGranted，否则 onDenied；未知请求码忽略
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] callbacks;
        synchronized (pending) {
            callbacks = pending.remove(requestCode);
        }
        if (callbacks == null) {
            return;
        }
        // A null or empty result array, as a cancelled request gives, counts as denied; otherwise
        // a single non-granted result is enough to deny.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Runnable next = granted ? callbacks[0] : callbacks[1];
        if (next != null) {
            next.run();
        }
    }
}
