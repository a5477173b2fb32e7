package com.brinevik.mobile.network.process;

import com.brinevik.mbank.util.security.CryptoUtil;

/**
 * Mode SM_V2, the key agreed by the handshake: the body is token + "." + sm4Encrypt(key, body);
 * the server answers with sm4Encrypt(key, reply) or with plain JSON.
 */
public class V2DataProcessor implements IDataProcessor {

    private final String key;
    private final String token;

    public V2DataProcessor(String key, String token) {
        this.key = key;
        this.token = token;
    }

    @Override
    public String encrypt(String plain) {
        return token + "." + CryptoUtil.sm4Encrypt(key, plain);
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
