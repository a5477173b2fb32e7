package com.brinevik.safe.io;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The file format of the Security streams: a 16-byte random IV, then the data in AES/CTR (same
 * length as the plaintext). The key is fixed in the app, so this keeps cached and crash files from
 * being read as plain text on the disk; it is no protection against someone who has the app.
 */
final class SafeCipher {

    static final int IV_LENGTH = 16;

    private static final String KEY_SEED = "com.brinevik.safe.io";

    private SafeCipher() {
    }

    static byte[] newIv() {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    static Cipher init(int mode, byte[] iv) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
        SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }
}
