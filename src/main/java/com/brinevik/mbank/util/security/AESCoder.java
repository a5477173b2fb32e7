package com.brinevik.mbank.util.security;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.security.codec.Base64Util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具
 *
 * <br/>
 * <p>
 * AES(Advanced Encryption Standard)是一种可逆加密算法，对用户的敏感信息加密处理<br/>
 */
public class AESCoder {
    static String iv = "CSCSCSJYSHYT01Of";// 初始化向量参数，AES 为16bytes. DES 为8bytes.
    static String baseTag = "YTBASE";

    private static String formatBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("{");
        for (byte b : bytes) {
            sb.append(b).append(",");
        }
        sb.deleteCharAt(sb.length() - 1).append("}");
        return sb.toString();
    }

    /**
     * 用AES算法解密
     *
     * @param data 密文(byte[])
     * @param key  密钥(Key)
     * @return 明文(byte[])
     * @throws Exception exception
     */
    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        return decrypt(data, key, "AES/CBC/PKCS5Padding");
    }

    /**
     * 用AES算法解密
     *
     * @param data 密文(byte[])
     * @param key  密钥(Key)
     * @param type 算法类型
     * @return 明文(byte[])
     * @throws Exception exception
     */
    public static byte[] decrypt(byte[] data, Key key, String type) throws Exception {
        Cipher cipher = Cipher.getInstance(type);
        // CBC模式,向量初始化
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * 用AES算法解密
     *
     * @param data 密文(byte[])
     * @param key  密钥(byte[])
     * @return 明文(byte[])
     * @throws Exception exception
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return decrypt(data, key, "AES/CBC/PKCS5Padding");
    }

    /**
     * 用AES算法解密
     *
     * @param data 密文(byte[])
     * @param key  密钥(byte[])
     * @param type 算法类型
     * @return 明文(byte[])
     * @throws Exception exception
     */
    public static byte[] decrypt(byte[] data, byte[] key, String type) throws Exception {
        return decrypt(data, toKey(key), type);
    }

    /**
     * 用AES算法加密
     *
     * @param data 明文(byte[])
     * @param key  密钥(Key)
     * @return 密文(byte[])
     * @throws Exception exception
     */
    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        return encrypt(data, key, "AES/CBC/PKCS5Padding");
    }

    /**
     * 用AES算法加密
     *
     * @param data 明文(byte[])
     * @param key  密钥(Key)
     * @param type 算法类型
     * @return 密文(byte[])
     * @throws Exception exception
     */
    public static byte[] encrypt(byte[] data, Key key, String type) throws Exception {

        Cipher cipher = Cipher.getInstance(type);
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        // CBC模式，设置向量
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * 用AES算法加密
     *
     * @param data 明文(byte[])
     * @param key  密钥(byte[])
     * @return 密文(byte[])
     * @throws Exception exception
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return encrypt(data, key, "AES/CBC/PKCS5Padding");
    }

    /**
     * 用AES算法加密
     *
     * @param data 明文(byte[])
     * @param key  密钥(byte[])
     * @param type 算法类型
     * @return 密文(byte[])
     * @throws Exception exception
     */
    public static byte[] encrypt(byte[] data, byte[] key, String type) throws Exception {
        return encrypt(data, toKey(key), type);
    }

    /**
     * 获取IV
     *
     * @return String
     */
    public static String getIV() {
        return iv;
    }

    /**
     * 初始化密钥，密钥长度为128位
     *
     * @return byte[]，失败时返回空数组
     */
    public static byte[] initSecretKey() {
        // 返回生成指定算法密钥生成器的 KeyGenerator 对象
        KeyGenerator kg;
        try {
            kg = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            Logs.e("Exception", e.getMessage(), e);
            return new byte[0];
        }
        kg.init(128);
        // 生成密钥
        SecretKey secretKey = kg.generateKey();

        // 获得密钥的二进制编码形式
        byte[] key = secretKey.getEncoded();
        return key;
    }

    public static void main(String[] args) throws Exception {

        //密钥
        String originalKey = "1234567890123456";
        byte[] tmp = originalKey.getBytes();
        Key keyNew = toKey(tmp);

        String op = "0123456789";
        Logs.d("TAG", "加密前数据: string:" + op);
        Logs.d("TAG", "加密前数据: 字节:" + op.getBytes().length);
        Logs.d("TAG", "加密前数据: byte[]:" + formatBytes(op.getBytes()));

        byte[] enc = encrypt(op.getBytes(), keyNew);
        Logs.d("TAG", "加密后数据: byte[]:" + formatBytes(enc));
        Logs.d("TAG", "加密后数据: 字节:" + enc.length);
        Logs.d("TAG", "加密后数据: hexStr:" + Base64Util.encode(enc));

        byte[] result = decrypt(enc, keyNew);
        Logs.d("TAG", "解密后数据: byte[]:" + formatBytes(result));
        Logs.d("TAG", "解密后数据: string:" + new String(result));

    }

    /**
     * 转换密钥<br>
     *
     * @param key 二进制密钥(byte[])
     * @return Key 密钥
     */
    public static Key toKey(byte[] key) {
        // 生成密钥
        return new SecretKeySpec(key, "AES");
    }

}
