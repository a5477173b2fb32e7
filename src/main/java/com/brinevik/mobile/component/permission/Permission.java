/*
 * Turns a list of Android permission strings into the names of their permission groups, for
 * showing to the user. transformText walks the input in order and asks groupName for a string
 * resource per permission. It keeps each resulting text only once, so several permissions from one
 * group collapse to a single entry.
 */
package com.brinevik.mobile.component.permission;

import android.Manifest;
import android.content.Context;

import com.brinevik.mobile.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限名称转换：把权限转成用户看得懂的权限组名称
 */
public class Permission {

    /**
     * 按顺序把权限转成权限组名称，去掉重复；不认识的权限保留原文
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        // Example: CAMERA, READ_CONTACTS, WRITE_CONTACTS and an unmapped "x.y" give the camera
        // name, the contacts name, then "x.y", in order of first appearance.
        List<String> textList = new ArrayList<>();
        if (permissions == null) {
            return textList;
        }
        for (String permission : permissions) {
            int resId = groupName(permission);
            // A resource id of 0 means unmapped, so the raw permission string is kept. A null
            // entry also maps to 0 and yields null text, which the next check drops.
            String text = resId == 0 ? permission : context.getString(resId);
            // Duplicate detection is a linear scan of the result list for each input item.
            if (text != null && !textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }

    private static int groupName(String permission) {
        if (permission == null) {
            return 0;
        }
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.permission_name_camera;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            // These two media permissions are written as literal strings, so the switch does not
            // depend on those Manifest constants being present in the compile SDK.
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
                return R.string.permission_name_storage;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
                return R.string.permission_name_phone;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return R.string.permission_name_location;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return R.string.permission_name_contacts;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
                return R.string.permission_name_sms;
            case Manifest.permission.RECORD_AUDIO:
                return R.string.permission_name_microphone;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return R.string.permission_name_calendar;
            // Any permission not listed returns 0, which transformText treats as having no group.
            default:
                return 0;
        }
    }
}
