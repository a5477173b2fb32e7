/*
 * Checks each char against '0' to '9': null or empty gives false, and so do "-1", "1.5" and
 * full-width digits.
 */
package com.brinevik.android.widget.keyboard.util;

/**
 * 输入校验
 */
public class InputValidator {

    /**
     * 非空且只含数字0-9
     */
    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
