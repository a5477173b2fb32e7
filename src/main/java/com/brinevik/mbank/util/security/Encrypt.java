/*
 * Restores a scrambled hex ciphertext and then decrypts it. A 14-character header gives the
 * offset, length and mode of one scrambled segment in the body that follows it, and also the
 * number of hex characters to keep. The method unscrambles that segment, cuts the text to that
 * length, hex-decodes it and hands the bytes to CryptoUtil.decrypt with the caller's key. Any
 * failure is logged and returns an empty string.
 */
package com.brinevik.mbank.util.security;

import android.app.Application;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.security.codec.HexUtil;

/**
 * 加密解密工具
 */
final class Encrypt {
    public static final String FILL_CODE = "13";
    public static final String VERSION = "1";

    public static final String TAG = "Encrypt";

    // 混淆状态
    public static final Integer CONFUSE_STATUS = 2;// 0不混淆 1格式1混淆 2格式2混淆

    /**
     * 单例对象
     */
    private static Encrypt instance = new Encrypt();

    /**
     * 获取实例
     *
     * @return 单例对象
     */
    public static Encrypt getInstance() {
        // The single instance is created eagerly when the class loads.
        return instance;
    }

    /**
     * 对密文进行混淆还原，产生新密文、然后用给定密钥解密，得到明文字符串
     * <p>
     * 密文头部格式：第3-5位为偏移量HEX值，第5-7位为长度HEX值，第7位为状态，第8-14位为原文长度HEX值，之后为密文
     * <p>
     * 关于状态说明 状态值为0：表示不混淆 状态值为1：格式1混淆：混淆段首尾字符互换
     * 状态值为2：格式2混淆：将混淆段奇偶字符互换
     *
     * @param cipher 密文
     * @return 明文，失败时返回空字符串
     */
    String decryptConfused(Application mContext, String cipher, String userKey) {
        try {

            // The header characters 0 to 2 are skipped. For example, "0406" at 3 to 6, "2" at 7
            // and "00001A" at 8 to 13 give offset 4, len 6, status 2 and origLen 26.
            String encCode = cipher.substring(14);// 密文
            Integer offset = Integer.parseInt(cipher.substring(3, 5), 16);// 偏移量
            Integer len = Integer.parseInt(cipher.substring(5, 7), 16);// 长度
            Integer status = Integer.parseInt(cipher.substring(7, 8), 16);// 状态
            Integer origLen = Integer.parseInt(cipher.substring(8, 14), 16);// 原始长度

            StringBuffer sf = new StringBuffer();
            String midBuff = "";
            Integer midLen = 0;
            // The segment must fit inside the body, or substring throws and the method returns "".
            midBuff = encCode.substring(offset, offset + len);
            midLen = midBuff.length();
            // 获取混淆前代码
            sf.append(encCode.substring(0, offset));
            switch (status) {
                // The first and last characters swap places, so "abcd" becomes "dbca".
                case 1: {
                    // 格式1混淆 混淆段首尾字符互换
                    sf.append(midBuff.charAt(midLen - 1));
                    sf.append(midBuff.substring(1, midLen - 1));
                    sf.append(midBuff.charAt(0));
                    break;
                }
                // Each adjacent pair swaps, so "abcde" becomes "badce".
                case 2: {
                    // 格式2混淆 将密文奇偶字节互换
                    for (int i = 2; i <= midLen; i++) {
                        // 偶数位
                        if (i % 2 == 0) {
                            sf.append(midBuff.charAt(i - 1));
                            sf.append(midBuff.charAt(i - 2));
                        }
                    }
                    // With an odd length, the last character stays where it is.
                    if ((midLen % 2) != 0) {
                        // 说明长度为奇数，最后一个位置单独处理一下
                        if (midLen > 0) {
                            sf.append(midBuff.charAt(midLen - 1));
                        }
                    }
                    break;
                }
                default: {
                }
            }
            // For status 0, the rebuilt buffer is discarded and the body is used unchanged.
            if (status != 0) {
                // 混淆情况下，还需要拼接后部分
                sf.append(encCode.substring(offset + len));
                // Only the first origLen characters of the restored text are hex-decoded and
                // passed on, with mContext and userKey.
                encCode = sf.toString();
            }

            // 截取原始长度后针对还原后的密文解密
            byte[] binaryByte = HexUtil.decode(encCode.substring(0, origLen));
            String plainText = CryptoUtil.decrypt(mContext, binaryByte, userKey);
            return plainText;
        } catch (Exception e) {
            // Header parse errors, index errors and decryption errors all end here.
            Logs.e("Exception", e.getMessage(), e);
        }
        return "";
    }
}
