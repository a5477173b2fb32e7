package com.brinevik.mbank.util.security;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM2/SM3/SM4 helpers of the network layer. Wire format (shared with the server):
 * <ul>
 * <li>sm2Encrypt: lowercase hex of SM2 (C1C3C2, C1 uncompressed) over the UTF-8 text, with the
 * server's public key;</li>
 * <li>SM4 key of a text key: the first 16 bytes of SM3(UTF-8(key));</li>
 * <li>sm4Encrypt: lowercase hex of IV(16 random bytes) || SM4/CBC/PKCS7(UTF-8(text)).</li>
 * </ul>
 */
public class CryptoUtil {

    private static final String TAG = "CryptoUtil";
    private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

    /**
     * The server's SM2 public key (hex of 04||X||Y); by default that of the local server stand-in.
     */
    private static final String serverPublicKey = "042c372fe84eb15a41a6e3f222e366785e86512c8f2be6ba38b9caf36c92a3e214"
            + "f068e06ef7555598a4de52c80dbfedc2954ef1e0e64332d30914fe2f1c55bf30";

    private static String periodKey;
    private static long periodKeyTime;

    /** 16 random characters of [0-9A-Za-z]. */
    public static String genRandomKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /** The same key for calls within periodMillis of the one that made it, then a new one. */
    public static synchronized String genPeriodRandomKey(long periodMillis) {
        long now = System.currentTimeMillis();
        if (periodKey == null || now - periodKeyTime >= periodMillis) {
            periodKey = genRandomKey();
            periodKeyTime = now;
        }
        return periodKey;
    }

    /** The context is not needed (it may be null). Returns null on error. */
    public static String sm2Encrypt(Context context, String plain) {
        try {
            ECPublicKeyParameters pub = new ECPublicKeyParameters(
                    SM2_CURVE.getCurve().decodePoint(Hex.decode(serverPublicKey)), SM2_DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(pub, RANDOM));
            byte[] in = plain.getBytes(StandardCharsets.UTF_8);
            return Hex.toHexString(engine.processBlock(in, 0, in.length));
        } catch (Exception e) {
            Logs.e(TAG, "sm2Encrypt failed", e);
            return null;
        }
    }

    /** First 16 bytes of SM3 over the UTF-8 key text. */
    public static byte[] sm4Key(String key) {
        SM3Digest digest = new SM3Digest();
        byte[] in = key.getBytes(StandardCharsets.UTF_8);
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Arrays.copyOf(out, 16);
    }

    public static String sm4Encrypt(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] ct = sm4(true, sm4Key(key), iv, plain.getBytes(StandardCharsets.UTF_8), 0);
            byte[] out = new byte[16 + ct.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return Hex.toHexString(out);
        } catch (Exception e) {
            Logs.e(TAG, "sm4Encrypt failed", e);
            return "";
        }
    }

    /** "" when the text is not hex of IV||ciphertext under this key. */
    public static String sm4Decrypt(String key, String hex) {
        try {
            return new String(sm4Decrypt(sm4Key(key), Hex.decode(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logs.e(TAG, "sm4Decrypt failed: " + e.getMessage());
            return "";
        }
    }

    private static byte[] sm4Decrypt(byte[] key, byte[] data) throws Exception {
        if (data.length < 32) {
            throw new IllegalArgumentException("cipher text too short");
        }
        return sm4(false, key, Arrays.copyOf(data, 16), data, 16);
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data, int off) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length - off)];
        int n = cipher.processBytes(data, off, data.length - off, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }
}
