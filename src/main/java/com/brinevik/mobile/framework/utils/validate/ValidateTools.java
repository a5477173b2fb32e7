/*
 * Digit check that is true only for a non-null, non-empty string of ASCII 0 to 9, so both "" and
 * "-1" fail.
 */
package com.brinevik.mobile.framework.utils.validate;

/**
 * 描述：校验工具
 */
public class ValidateTools {

    /** 非空且只含数字 */
    public static boolean isNumOnly(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
