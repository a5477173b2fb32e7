/*
 * Sets the unread count on the app icon through several launcher-specific mechanisms: some take a
 * content-provider call, some take a broadcast, and one only counts the app's notifications. The
 * caller chooses the method; nothing here picks one by device. Each request's call sits inside a
 * catch that logs through Logs.w, so a launcher without that interface leaves the badge as it was.
 * Most requests identify the icon by package name plus the launch activity found by launcherClass.
 */
package yyt.qt.yimatong.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.brinevik.mobile.component.logging.Logs;

/**
 * Sets the app icon's unread count through each launcher family's own request; a launcher that
 * does not answer is only logged.
 */
public class BadgerUtils {
    private static final String TAG = "BadgerUtils";
    private static final String CHANNEL_ID = "badge";
    /**
     * A fixed ID, so a later call updates or cancels the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 0x6ad9e;

    /**
     * Class name of the activity that launches this package, which several launchers pair with the
     * package name to find the icon. It is empty when there is no launch intent or the intent has
     * no component.
     */
    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        return component == null ? "" : component.getClassName();
    }

    public static void setHuaweiBadge(Context context, int num) {
        try {
            Bundle extras = new Bundle();
            extras.putString("package", context.getPackageName());
            extras.putString("class", launcherClass(context));
            extras.putInt("badgenumber", num);
            // ContentResolver.call goes straight to the launcher's provider. On a device without
            // that provider the call throws, and the exception is only logged.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extras);
        } catch (Exception e) {
            Logs.w(TAG, "huawei badge: " + e.getMessage());
        }
    }

    public static void setVivoBadge(Context context, int num) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClass(context));
        intent.putExtra("notificationNum", num);
        send(context, intent);
    }

    /** Launchers that count the app's notifications (MIUI, ColorOS, OxygenOS): one with the number, or none for 0. */
    public static void setNotificationBadge(Context context, int num) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Zero or a negative count removes the notification, which clears the badge on
            // launchers that count notifications.
            if (num <= 0) {
                manager.cancel(NOTIFICATION_ID);
                return;
            }
            // Notification channels exist from API 26. Creating a channel whose ID already exists
            // does not add a second one, so the channel is created on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "未读消息", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(true);
                manager.createNotificationChannel(channel);
            }
            // Falls back to the system default icon when the manifest sets none, because a
            // notification cannot be posted without a small icon.
            int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
            // setNumber carries the count; with num 3, the text reports 3 unread messages.
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle("未读消息")
                    .setContentText("您有" + num + "条未读消息")
                    .setNumber(num)
                    .build());
        } catch (Exception e) {
            Logs.w(TAG, "notification badge: " + e.getMessage());
        }
    }

    public static void setSamsungBadge(Context context, int num) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass(context));
        send(context, intent);
    }

    public static void setZukBadge(Context context, int num) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", num);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
        } catch (Exception e) {
            Logs.w(TAG, "zuk badge: " + e.getMessage());
        }
    }

    public static void setHTCBadge(Context context, int num) {
        // Two broadcasts carry the same count: one keyed by the flattened component, the other by
        // the package name alone.
        Intent set = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        set.putExtra("com.htc.launcher.extra.COMPONENT",
                new ComponentName(context.getPackageName(), launcherClass(context)).flattenToShortString());
        set.putExtra("com.htc.launcher.extra.COUNT", num);
        send(context, set);
        Intent update = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        update.putExtra("packagename", context.getPackageName());
        update.putExtra("count", num);
        send(context, update);
    }

    public static void setSonyBadge(Context context, int num) {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClass(context));
        // The badge is shown only for a positive count, and the count itself travels as a string.
        // For example, 0 sends "0" with SHOW_MESSAGE false.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", num > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(num));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        send(context, intent);
    }

    /**
     * A broadcast gives no answer, so a launcher that ignores the action leaves no trace. Only an
     * exception from sendBroadcast is logged, under the intent's action.
     */
    private static void send(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logs.w(TAG, intent.getAction() + ": " + e.getMessage());
        }
    }
}
