/*
 * Storage behind YTSafeKeyboard, which appends key text, deletes the last entry, resets, restores,
 * and reads the length and the output through this interface.
 */
package com.brinevik.android.widget.keyboard.buffer;

/**
 * 键盘输入缓冲
 */
public interface InputBuffer {

    /**
     * @param aes true时返回密钥+分隔符+密文,false时返回编码后的内容
     */
    String getOutput(boolean aes);

    void reset();

    void setMaxLength(int length);

    void append(String key);

    void restore(String content, int length);

    int getLength();

    void deleteLast();
}
