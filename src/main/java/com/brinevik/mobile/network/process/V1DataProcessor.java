package com.brinevik.mobile.network.process;

import com.brinevik.mbank.util.security.CryptoUtil;

/**
 * Mode SM_V1, a key per request: the body is sm2Encrypt(key) + "." + sm4Encrypt(key, body); the
 * server answers with sm4Encrypt(key, reply) or with plain JSON.
 */
public class V1DataProcessor implements IDataProcessor {

    protected final String key;

    public V1DataProcessor(String key) {
        this.key = key;
    }

    @Override
    public String encrypt(String plain) {
        return CryptoUtil.sm2Encrypt(null, key) + "." + CryptoUtil.sm4Encrypt(key, plain);
    }

    @Override
    public String decrypt(String cipher) {
        if (cipher == null) {
            return "";
        }
        if (cipher.startsWith("{") || cipher.startsWith("[")) {
            return cipher;
        }
        return CryptoUtil.sm4Decrypt(key, cipher);
    }
}
