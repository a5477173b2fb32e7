/*
 * Null-tolerant string checks, plus int parsing that returns a default instead of throwing.
 */
package com.brinevik.mobile.framework.utils;

/**
 * 描述：字符串工具
 */
public class StringUtil {

    /** null、空串或全空白 */
    public static boolean isBlank(String str) {
        // trim removes characters up to and including space, so "  \t" counts as blank.
        return str == null || str.trim().length() == 0;
    }

    /** null 或空串 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 无法解析时返回 -1 */
    public static int parseInt(String str) {
        return parseInt(str, -1);
    }

    public static int parseInt(String str, int defaultValue) {
        try {
            // Trims first, so " 12 " gives 12. Null, "1.5" and overflowing values like
            // "3000000000" throw and yield defaultValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
