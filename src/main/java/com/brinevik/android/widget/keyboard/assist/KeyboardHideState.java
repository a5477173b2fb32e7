package com.brinevik.android.widget.keyboard.assist;

/**
 * 键盘隐藏的原因
 */
public enum KeyboardHideState {
    // 点击完成
    OK,
    // 点击键盘外、返回键
    CANCEL,
    // 代码调用 hideKeyboard
    CODE
}
