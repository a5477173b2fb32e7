package com.brinevik.android.widget.keyboard.listener;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;

/**
 * 按键输入监听
 */
public interface KeyboardInputListener {

    /**
     * 每次输入变化后调用
     *
     * @param keyboard  键盘
     * @param text      明文键盘为当前内容,加密键盘为掩码
     * @param charCount 当前长度
     */
    void afterKeyInput(YTSafeKeyboard keyboard, String text, int charCount);
}
