package com.brinevik.android.widget.keyboard.crypto;

/**
 * 输入缓冲的加密算法:缓冲中只保存密文,按键逐个追加
 */
public interface CipherAlgorithm {

    /**
     * 生成新的密钥
     */
    String generateKey();

    /**
     * 向密文追加一个字符
     *
     * @return 新的密文;null表示拒绝该输入
     */
    String append(String cipherText, String plainChar, String key);

    /**
     * 删除密文的最后一个字符
     *
     * @return 新的密文;null表示不变
     */
    String removeLast(String cipherText, String key);

    /**
     * 还原密文的前 length 个字符
     */
    String encode(String cipherText, int length, String key);
}
