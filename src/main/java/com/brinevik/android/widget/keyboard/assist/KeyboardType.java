package com.brinevik.android.widget.keyboard.assist;

/**
 * 安全键盘类型
 */
public enum KeyboardType {
    // 纯数字
    NUMBER,
    // 金额(带小数点)
    MONEY,
    // 身份证(带X)
    IDCARD,
    // 字母(可切换数字、符号)
    CHARACTER
}
