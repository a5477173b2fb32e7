/*
 * Checks whether the foreground app belongs to the caller's package. Below Lollipop it reads the
 * package of the top task's activity. On later versions it takes the name of a running process
 * that is foreground by importance and whose non-public processState field, read by reflection,
 * equals 2. checkActivity then compares that name with the context's package name and with the
 * entries of safePackages.
 */
package com.brinevik.mobile.framework.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.brinevik.mobile.component.logging.Logs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：反劫持防护
 *
 */

public class AntiHijackingUtil {

    public static final String TAG = "AntiHijackingUtil";

    private static List<String> safePackages = new ArrayList<>();

    /**
     * 反射获取前台进程名
     *
     * @param context 上下文
     * @return 前台进程
     */
    private static String getForegroundProcessName(Context context) {
        Field field = null;
        try {
            // processState is not public API, so it is looked up by reflection. If the lookup
            // fails, an empty name is returned, which does not equal the context's package name.
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }
        if (field == null) {
            return "";
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        ActivityManager.RunningAppProcessInfo targetProcess = null;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                Integer state = null;
                try {
                    state = field.getInt(process);
                } catch (Exception ignored) {
                }
                // The first process that passes both filters and whose state reads exactly 2 is
                // chosen. If getInt fails, state stays null and the process is skipped.
                if (state != null && state == 2) {
                    targetProcess = process;
                    break;
                }
            }
        }
        if (targetProcess == null) {
            return "";
        }
        return targetProcess.processName;
    }

    /**
     * <p>判断页面是否是当前app页面</p>
     *
     * @param context 上下文
     * @return 是否当前app页面
     */
    public static boolean checkActivity(Context context) {
        String runningActivityPackageName;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = null;
            try {
                // This needs the GET_TASKS permission. Without it the SecurityException is logged
                // and the running package becomes empty, so the comparison against the context's
                // package fails.
                runningTasks = activityManager.getRunningTasks(1);
            } catch (SecurityException e) {
                Logs.e(TAG, "缺少<android.permission.GET_TASKS>权限");
            }
            if (runningTasks != null) {
                ComponentName cn = runningTasks.get(0).topActivity;
                runningActivityPackageName = cn.getPackageName();//页面运行包名
            } else {
                runningActivityPackageName = "";
            }
        } else {
            // android 5.0 及以上版本通过前台进程获取包名
            runningActivityPackageName = getForegroundProcessName(context);
        }
        String contextPackageName = context.getPackageName();//上下文所在包名
        Logs.d(TAG, "[runningActivityPackageName]" + runningActivityPackageName);
        Logs.d(TAG, "[contextPackageName]" + contextPackageName);
        // The loop can only turn a mismatch into a match, never the reverse. It has no break, so
        // every entry is compared.
        boolean result = contextPackageName.equals(runningActivityPackageName);
        // 如果不是当前包名,就判断一下,是不是安全包名集合中的包名
        for (String packageName : safePackages) {
            if (packageName.equals(runningActivityPackageName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 设置信任的包名列表（当前未启用，调用无效果）
     *
     * @param packages 包名列表
     */
    public static void configSafePackages(List<String> packages) {
    }
}
