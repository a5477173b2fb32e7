package com.brinevik.mobile.network.process;

import com.brinevik.mbank.util.security.CryptoUtil;

/**
 * Mode SM_V2, the key agreed by the handshake: the body is token + "." + sm4Encrypt(key, body);
 * the reply is read as in {@link V1DataProcessor}.
 */
public class V2DataProcessor extends V1DataProcessor {

    private final String token;

    public V2DataProcessor(String key, String token) {
        super(key);
        this.token = token;
    }

    @Override
    public String encrypt(String plain) {
        return token + "." + CryptoUtil.sm4Encrypt(key, plain);
    }
}
