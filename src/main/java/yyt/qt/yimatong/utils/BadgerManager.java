/*
 * Sets or clears the launcher icon badge count by picking one vendor-specific BadgerUtils routine
 * based on the RomUtil device checks. The checks run in a fixed order and only the first match
 * applies. On a device that matches none of them, both methods do nothing and report nothing.
 */
package yyt.qt.yimatong.utils;

import android.content.Context;
import android.util.Log;

public class BadgerManager {

    private static final String TAG = "BadgerManager";

    /**
     * num is passed through unchanged; three of the vendor checks share the notification-based
     * badge routine instead of a vendor-specific one.
     */
    public static void addBadgerNum(Context context, int num) {
        if (RomUtil.isHuawei()) { // 华为手机
            Log.d(TAG, "addBadgerNum:isHuawei ");
            BadgerUtils.setHuaweiBadge(context, num);
        }else if (RomUtil.isVivo()) {
            Log.d(TAG, "addBadgerNum:isVivo ");
            BadgerUtils.setVivoBadge(context, num);
        }else if (RomUtil.isXiaomi() || RomUtil.isOppo()) { //小米手机和oppo手机  set badgenum on notification
            Log.d(TAG, "addBadgerNum: isXiaomi or isOppo");
            BadgerUtils.setNotificationBadge(context, num);
        } else if (RomUtil.isSamsung()) {
            Log.d(TAG, "addBadgerNum: isSamsung");
            BadgerUtils.setSamsungBadge(context, num);
        } else if (RomUtil.isLenovo()) {
            Log.d(TAG, "addBadgerNum: isLenovo");
            BadgerUtils.setZukBadge(context, num);
        } else if (RomUtil.isHtc()) {
            Log.d(TAG, "addBadgerNum: isHtc");
            BadgerUtils.setHTCBadge(context, num);
        } else if (RomUtil.isSony()) {
            Log.d(TAG, "addBadgerNum: isSony");
            BadgerUtils.setSonyBadge(context, num);
        } else if (RomUtil.isOneplus()) {
            Log.d(TAG, "addBadgerNum: isOnePlus");
            BadgerUtils.setNotificationBadge(context, num);
        }
    }

    /**
     * Chooses the same routine per vendor as addBadgerNum and writes 0 through it, so a badge set
     * by one method is cleared through the same path.
     */
    public static void badgerRemoveAll(Context context) {
        if (RomUtil.isHuawei()) {
            BadgerUtils.setHuaweiBadge(context, 0);
        }else if (RomUtil.isVivo()) {
            BadgerUtils.setVivoBadge(context, 0);
        }else if (RomUtil.isXiaomi() || RomUtil.isOppo() || RomUtil.isOneplus()) {
            BadgerUtils.setNotificationBadge(context, 0);
        } else if (RomUtil.isSamsung()) {
            BadgerUtils.setSamsungBadge(context, 0);
        } else if (RomUtil.isLenovo()) {
            BadgerUtils.setZukBadge(context, 0);
        } else if (RomUtil.isHtc()) {
            BadgerUtils.setHTCBadge(context, 0);
        } else if (RomUtil.isSony()) {
            BadgerUtils.setSonyBadge(context, 0);
        }

    }
}
