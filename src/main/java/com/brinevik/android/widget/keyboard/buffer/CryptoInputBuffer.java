/*
 * Keeps the characters typed into one input field as ciphertext from a CipherAlgorithm, together
 * with the key that ciphertext was made with and a count of characters held. Each append hands the
 * current ciphertext, the new text and the key to the cipher and keeps what it returns; deleteLast
 * asks the cipher to strip the last character in the same way. The count is kept separately
 * because it is the only record of how many characters are held. getOutput either exports key and
 * ciphertext joined by U+001D, a form restore can split back apart, or returns the cipher's
 * encoding of the ciphertext.
 */
package com.brinevik.android.widget.keyboard.buffer;

import com.brinevik.android.widget.keyboard.crypto.CipherAlgorithm;
import com.brinevik.android.widget.keyboard.crypto.DefaultCipher;

/**
 * 加密输入缓冲
 */
public class CryptoInputBuffer implements InputBuffer {

    // 密钥
    private String key;

    // 最大长度
    private int maxLength = 999;

    // 当前长度
    private int length;

    // 加密算法
    private CipherAlgorithm cipher;

    // 内部缓冲
    private StringBuffer buffer;

    /**
     * 构造方法
     * 
     * @param maxLength
     *            输入框最大长度
     */
    public CryptoInputBuffer(int maxLength) {
        // Uses DefaultCipher as the algorithm.
        this(maxLength, new DefaultCipher());
    }

    /**
     * 构造方法
     * 
     * @param maxLength
     *            输入框最大长度
     * @param cipher
     *            加密算法
     */
    public CryptoInputBuffer(int maxLength, CipherAlgorithm cipher) {
        this.maxLength = maxLength;
        this.cipher = cipher;
        buffer = new StringBuffer();
        length = 0;
        // This key is passed to every cipher call until reset or restore replaces it, and both of
        // them also replace the buffer at the same time.
        key = cipher.generateKey();
    }

    /**
     * 获取输出内容
     * 
     * @param aes
     *            true时返回密钥+分隔符+密文,false时返回编码后的内容
     */
    @Override
    public String getOutput(boolean aes) {
        String result = "";
        // The export layout is key, U+001D, ciphertext, which is the layout restore splits on. It
        // only splits back correctly while neither part contains U+001D.
        if (aes) {
            // 返回 密钥RS密文
            result = key + "\u001d" + buffer.toString();
        } else {
            // 返回 密文
            result = cipher.encode(buffer.toString(), length, key);
        }
        return result;
    }

    /**
     * 重置缓冲
     */
    @Override
    public void reset() {
        // A new key and an empty buffer go together, so no later ciphertext is made with the old
        // key.
        key = cipher.generateKey();
        buffer = new StringBuffer();
        length = 0;
    }

    /**
     * 设置最大长度
     * 
     * @param length
     *            最大长度
     */
    @Override
    public void setMaxLength(int length) {
        // 如果最大长度小于当前长度,忽略
        if (length < this.length) {
            // A limit below the current count is ignored. For example, with 5 characters held,
            // setMaxLength(3) keeps the old limit. A limit equal to the count is accepted.
            return;
        }
        maxLength = length;
    }

    /**
     * 向缓冲追加
     * 
     * @param key
     *            待追加的字符串
     */
    @Override
    public void append(String key) {
        // 如果超过最大长度,忽略
        if (length >= maxLength) {
            // The limit counts characters, not ciphertext length. With maxLength 6 and 6
            // characters held, further input is dropped.
            return;
        }
        // The parameter key is the typed text, and this.key is the cipher key.
        String cipherText = cipher.append(buffer.toString(), key, this.key);
        // A null result means the cipher rejected the input, so the buffer and the count are left
        // unchanged. The count grows only when the cipher accepts the text.
        if (cipherText != null) {
            buffer = new StringBuffer(cipherText);
            length++;
        }
    }

    /**
     * 在输入框有内容,但是使用addView添加新View时恢复缓冲内容
     * 
     * @param content
     *            输入框内容
     * @param length
     *            输入框内容长度
     */
    @Override
    public void restore(String content, int length) {
        // 如果长度大于最大长度,忽略
        if (length > maxLength) {
            return;
        }
        // Two or more fields mean the key-plus-ciphertext export. An export of an empty buffer,
        // "key" followed by U+001D, splits into one field because split drops trailing empty
        // strings. It then falls to the plain-text branch, where its length will not match 0 and
        // nothing changes.
        String[] parts = content.split("\u001d");
        if (parts.length >= 2) {
            // 密钥
            key = parts[0];
            // 密文
            buffer = new StringBuffer(parts[1]);
            // 长度
            this.length = length;
        } else {
            // The plain-text path needs the caller's length to equal the string's real length.
            // Otherwise the call is ignored.
            if (content.length() != length) {
                return;
            }
            // A fresh key and an empty buffer are set up before the replay. Each character is then
            // encrypted again through append. The check above has already made sure that length
            // fits within maxLength.
            key = cipher.generateKey();
            // 密文
            buffer = new StringBuffer();
            // 长度
            this.length = 0;
            // 原文赋值
            for (int i = 0; i < length; i++) {
                append(content.charAt(i) + "");
            }
        }
    }

    /**
     * 获取内容长度
     */
    @Override
    public int getLength() {
        // Returns the character count, not the length of the ciphertext.
        return length;
    }

    /**
     * 删除最后一个字符
     */
    @Override
    public void deleteLast() {
        // 如果为空,忽略
        if (length <= 0) {
            // Deleting from an empty buffer does nothing.
            return;
        }
        // If the cipher returns null, the buffer and count stay as they were.
        String cipherText = cipher.removeLast(buffer.toString(), key);
        if (cipherText != null) {
            buffer = new StringBuffer(cipherText);
            length--;
        }
    }

}
