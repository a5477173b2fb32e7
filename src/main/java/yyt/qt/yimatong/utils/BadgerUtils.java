package yyt.qt.yimatong.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * 桌面角标：按各厂商桌面的接口设置未读数，失败只记日志
 */
public class BadgerUtils {

    private static final String TAG = "BadgerUtils";
    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 10086;

    private static ComponentName launcher(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }

    private static String launcherClass(Context context) {
        ComponentName component = launcher(context);
        return component == null ? "" : component.getClassName();
    }

    public static void setHuaweiBadge(Context context, int num) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClass(context));
            extra.putInt("badgenumber", num);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.e(TAG, "setHuaweiBadge", e);
        }
    }

    public static void setVivoBadge(Context context, int num) {
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", launcherClass(context));
            intent.putExtra("notificationNum", num);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "setVivoBadge", e);
        }
    }

    /** 以通知数字显示角标，0 时取消通知 */
    public static void setNotificationBadge(Context context, int num) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            if (num <= 0) {
                nm.cancel(NOTIFICATION_ID);
                return;
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "未读消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("未读消息")
                    .setContentText("您有" + num + "条未读消息")
                    .setNumber(num)
                    .build();
            nm.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.e(TAG, "setNotificationBadge", e);
        }
    }

    public static void setSamsungBadge(Context context, int num) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", num);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClass(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "setSamsungBadge", e);
        }
    }

    public static void setZukBadge(Context context, int num) {
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", num);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            Log.e(TAG, "setZukBadge", e);
        }
    }

    public static void setHTCBadge(Context context, int num) {
        try {
            ComponentName component = launcher(context);
            Intent set = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            set.putExtra("com.htc.launcher.extra.COMPONENT", component == null ? "" : component.flattenToShortString());
            set.putExtra("com.htc.launcher.extra.COUNT", num);
            context.sendBroadcast(set);
            Intent update = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            update.putExtra("packagename", context.getPackageName());
            update.putExtra("count", num);
            context.sendBroadcast(update);
        } catch (Exception e) {
            Log.e(TAG, "setHTCBadge", e);
        }
    }

    public static void setSonyBadge(Context context, int num) {
        try {
            Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClass(context));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", num > 0);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(num));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "setSonyBadge", e);
        }
    }
}
