package com.brinevik.android.widget.keyboard.assist;

/**
 * 数字面板的显示类型
 */
public enum KeyboardViewType {
    // 纯数字,左下角空白
    NUMBER,
    // 纯数字,左下角切换字母
    NUMBER_ABC,
    // 电话
    TEL,
    // 金额,左下角小数点
    MONEY,
    // 身份证,左下角X
    IDCARD
}
