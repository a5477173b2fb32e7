/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, and passes
 * ciphertext as Base64 text. Both methods rebuild the key from keyText and the IV from ivText on
 * every call, so initDESCode changes both directions for all later calls. Text that encode
 * produced can only be read back by decode while the same key and IV are in effect.
 */
package com.brinevik.mbank.util.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES3Coder {
    private static String keyText = "CSCSCSJYSHYT01OfSHYT01Of";
    // 初始化向量，AES 为16bytes. DES 为8bytes.
    private static String ivText = "01234567";

    private static String charset = "utf-8";

    /**
     * decode
     * <p>description: des3 解密（输入为Base64编码的密文）</p>
     */
    public static String decode(String str) throws Exception {
        // DESedeKeySpec takes the first 24 bytes of keyText, encoded in the platform default
        // charset, and throws if there are fewer.
        DESedeKeySpec dks = new DESedeKeySpec(keyText.getBytes());
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey key = skf.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // A DESede CBC IV must be 8 bytes, or cipher.init throws.
        IvParameterSpec iv = new IvParameterSpec(ivText.getBytes());

        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // With the wrong key or IV, doFinal usually fails on the padding check and the exception
        // reaches the caller.
        byte[] retByte = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));

        String result = new String(retByte, charset);
        return result;
    }

    /**
     * encode
     * <p>description: des3 加密 </p>
     */
    public static String encode(String str) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(keyText.getBytes());
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey key = skf.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivText.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        byte[] b = str.getBytes(charset);
        byte[] retByte = cipher.doFinal(b);
        // Base64.DEFAULT wraps lines and ends with a newline, and decode accepts that form.
        String result = Base64.encodeToString(retByte, Base64.DEFAULT);
        return result;
    }

    /**
     * Nothing is checked here; a key shorter than 24 bytes or an IV that is not 8 bytes only fails
     * at the next encode or decode.
     */
    public static void initDESCode(String _keyText, String _ivText) {
        keyText = _keyText;
        ivText = _ivText;
    }
}
