/*
 * Keeps a decimal number being typed as two ciphertexts under one key: the integer digits and the
 * fractional digits, each with its own count. The decimal point itself is held only as the hasDot
 * flag. append sends "." to the flag, typing "0" first when no integer digit exists yet, and sends
 * other keys to the fractional part once the flag is set or to the integer part before that. Each
 * part has its own limit, and a lone leading 0 is replaced by the next integer digit. deleteLast
 * undoes input in reverse, dropping the dot once no fractional digit remains. restore rebuilds the
 * state from plain text by replaying append.
 */
package com.brinevik.android.widget.keyboard.buffer;

import com.brinevik.android.widget.keyboard.crypto.CipherAlgorithm;
import com.brinevik.android.widget.keyboard.crypto.DefaultCipher;
import com.brinevik.android.widget.keyboard.util.InputValidator;

/**
 * 加密输入缓冲(带小数)
 */
public class DecimalInputBuffer implements InputBuffer {

    // 密钥
    private String key;

    // 最大长度
    private int maxLength = 999;

    // 小数部分最大长度
    private int maxDecimals = 2;

    // 整数部分当前长度
    private int intLength = -1;

    // 小数部分当前长度
    private int decimalLength = -1;

    // 是否包含小数点
    private boolean hasDot = false;

    // 是否有前导0
    private boolean leadingZero = false;

    // 加密算法
    private CipherAlgorithm cipher;

    // 内部缓冲
    private StringBuffer intBuffer;
    /**
     * The fractional ciphertext uses the same key as intBuffer.
     */
    private StringBuffer decimalBuffer;

    /**
     * 构造方法
     * 
     * @param maxLength
     *            输入框最大长度
     */
    public DecimalInputBuffer(int maxLength) {
        // Uses the default of 2 fractional digits and DefaultCipher.
        this(maxLength, 2, new DefaultCipher());
    }

    /**
     * 构造方法
     * 
     * @param maxLength
     *            输入框最大长度
     * @param maxDecimals
     *            小数部分最大长度
     * @param cipher
     *            加密算法
     */
    public DecimalInputBuffer(int maxLength, int maxDecimals, CipherAlgorithm cipher) {
        this.maxLength = maxLength;
        this.maxDecimals = maxDecimals;
        this.cipher = cipher;
        intBuffer = new StringBuffer();
        // The counts start at 0 here, replacing the -1 field initialisers that the limit checks
        // would otherwise compare against.
        intLength = 0;
        decimalBuffer = new StringBuffer();
        decimalLength = 0;
        key = cipher.generateKey();
        hasDot = false;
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
        // The export layout is key, U+001D, integer ciphertext, U+001D, fractional ciphertext.
        if (aes) {
            // 返回 密钥+RS+整数密文+RS+小数密文
            result = key + "\u001d" + intBuffer.toString() + "\u001d" + decimalBuffer.toString();
        } else {
            // 返回 密文
            result = "" + cipher.encode(intBuffer.toString(), intLength, key);
            // The dot is written as a plain "." between the two encoded parts. For "12.", only the
            // encoded integer part and "." are produced, because the fractional encode is skipped
            // while decimalLength is 0.
            if (hasDot) {
                result = result + ".";
                if (decimalLength > 0) {
                    result = result + cipher.encode(decimalBuffer.toString(), decimalLength, key);
                }
            }
        }
        return result;
    }

    /**
     * 重置缓冲
     */
    @Override
    public void reset() {
        key = cipher.generateKey();
        intBuffer = new StringBuffer();
        intLength = 0;
        decimalBuffer = new StringBuffer();
        decimalLength = 0;
        hasDot = false;
    }

    /**
     * 设置最大长度
     * 
     * @param length
     *            最大长度
     */
    @Override
    public void setMaxLength(int length) {
        // This also resets the fractional limit to 2. For example, with maxDecimals 4 and 3
        // fractional digits typed, setLimits(10, 2) fails its check because 2 < 3, so maxLength
        // stays unchanged as well.
        setLimits(length, 2);
    }

    /**
     * 设置最大长度
     * 
     * @param maxLength
     *            整数部分最大长度
     * @param maxDecimals
     *            小数部分最大长度
     */
    public void setLimits(int maxLength, int maxDecimals) {
        // 如果最大长度小于当前长度,忽略
        if (maxLength < intLength || maxDecimals < decimalLength) {
            // The two limits change together or not at all.
            return;
        }
        this.maxLength = maxLength;
        this.maxDecimals = maxDecimals;
    }

    /**
     * 向缓冲追加
     * 
     * @param key
     *            待追加的字符串
     */
    @Override
    public void append(String key) {
        if (key.equals(".")) {
            // A dot on an empty integer part types "0" and then "." again. The second call now
            // sees intLength 1 and sets the flag, so "." on empty input gives "0.", with
            // leadingZero set.
            if (intLength == 0) {
                append("0");
                append(".");
            } else if (!hasDot) {
                // A second dot is ignored.
                hasDot = true;
            }
            // The dot never reaches the cipher; it exists only as hasDot.
            return;
        } else {
            if (hasDot) {
                // 判断 小数部分最大长度
                if (decimalLength == maxDecimals) {
                    // The fractional limit is reached. For example, with 2 decimals, typing "7"
                    // after "1.25" leaves "1.25".
                    return;
                }

                // The parameter key is the digit, and this.key is the cipher key.
                String cipherText = cipher.append(decimalBuffer.toString(), key, this.key);
                if (cipherText != null) {
                    decimalBuffer = new StringBuffer(cipherText);
                    decimalLength++;
                }

            } else {
                // 判断 整数部分最大长度
                if (intLength == maxLength) {
                    // maxLength bounds only the integer digits. The dot and the fractional digits
                    // are not counted against it, although getLength counts them.
                    return;
                }
                // 是否需要过滤
                if (intLength == 1 && leadingZero) {
                    // When the integer part is just "0", the next digit replaces it: the 0 is
                    // deleted, the flag cleared and the digit typed again. "0" then "5" gives "5".
                    // "0" then "0" gives "0", because the retyped 0 sets the flag again.
                    deleteLast();
                    leadingZero = false;
                    append(key);
                    return;
                }
                // 是否是前导0
                if (intLength == 0) {
                    // The flag is judged only for the first integer digit.
                    leadingZero = key.equals("0");
                }

                String cipherText = cipher.append(intBuffer.toString(), key, this.key);
                // A null result from the cipher leaves the integer part and its count unchanged.
                if (cipherText != null) {
                    intBuffer = new StringBuffer(cipherText);
                    intLength++;
                }
            }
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
        String[] parts;
        int pos;
        // The caller's length must equal the string's real length. The limits are not checked
        // here; the replay through append drops excess digits, so with maxDecimals 2, "3.14159" is
        // restored as "3.14".
        if (content.length() != length) {
            return;
        }
        // Both parts must be numeric (a trailing dot leaves one part); the full string, dot
        // included, is then replayed through append so leading-zero and limit rules apply.
        parts = content.split("\\.");
        if (parts.length >= 2) {
            if (!InputValidator.isNumeric(parts[0]) || !InputValidator.isNumeric(parts[1])) {
                return;
            }
            // 密钥
            key = cipher.generateKey();
            // 小数点
            hasDot = false;
            // 整数部分
            intBuffer = new StringBuffer();
            intLength = 0;
            // 小数部分
            decimalBuffer = new StringBuffer();
            decimalLength = 0;
            // 重新赋值
            for (pos = 0; pos < content.length(); pos++) {
                // The dot is replayed too, so append sets hasDot again itself.
                append(content.charAt(pos) + "");
            }
        } else {
            // This path handles input with no dot, or with only a trailing dot such as "12.".
            if (!InputValidator.isNumeric(parts[0])) {
                return;
            }
            // 密钥
            key = cipher.generateKey();
            // 小数点
            hasDot = false;
            // 整数部分
            intBuffer = new StringBuffer();
            intLength = 0;
            // 小数部分
            decimalBuffer = new StringBuffer();
            decimalLength = 0;
            // 重新赋值
            for (pos = 0; pos < content.length(); pos++) {
                // Replays every character, including a trailing dot, through append.
                append(content.charAt(pos) + "");
            }
        }
    }

    /**
     * 获取内容长度
     */
    @Override
    public int getLength() {
        if (hasDot) {
            // The dot counts as one character. For example, "12.5" gives 2 + 1 + 1 = 4 and "12."
            // gives 3, which matches the content.length() check in restore.
            return intLength + decimalLength + 1;
        } else {
            return intLength;
        }
    }

    /**
     * 设置小数精度
     * 
     * @param length
     *            小数部分最大长度
     */
    public void setDecimalLimit(int length) {
        // 如果最大长度小于当前长度,忽略
        if (length < decimalLength) {
            return;
        }
        // Keeps the integer limit and replaces only the fractional one.
        setLimits(maxLength, length);
    }

    /**
     * 删除最后一个字符
     */
    @Override
    public void deleteLast() {

        // A dot with no fractional digits is removed by clearing the flag alone, so "12." becomes
        // "12".
        if (hasDot && decimalLength == 0) {
            hasDot = false;
        } else if (intLength <= 0) {
            // With no dot and no integer digits there is nothing to delete.
            return;
        } else {
            if (hasDot) {
                String cipherText = cipher.removeLast(decimalBuffer.toString(), key);
                if (cipherText != null) {
                    decimalBuffer = new StringBuffer(cipherText);
                    decimalLength--;
                }
                // 如果小数部分为空，删除小数点
                if (decimalLength == 0) {
                    // Removing the last fractional digit also removes the dot through this
                    // recursive call, which takes the first branch. So "1.5" becomes "1" in one
                    // call.
                    deleteLast();
                }
            } else {
                String cipherText = cipher.removeLast(intBuffer.toString(), key);
                if (cipherText != null) {
                    intBuffer = new StringBuffer(cipherText);
                    intLength--;
                }
                // 如果整数部分为空,则没有前导0
                if (intLength == 0) {
                    // Clearing the flag when the integer part becomes empty lets the next first
                    // digit be judged afresh.
                    leadingZero = false;
                }
            }
        }
    }

}
