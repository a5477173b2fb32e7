/*
 * Produces digests of strings and bytes: an MD5 hex string cut to 16 characters, and SHA-256
 * digests written in a 64-character URL-safe alphabet at six bits per character with no padding.
 * md5ThenSha256Encode chains md5Digest, sha256Digest and encodeAlphabet. A digest failure yields
 * null from the encoding methods and "" from md5Hex.
 */
package cn.com.dorrario.dfp.android.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HashUtil {
    // placeholder key bytes
    public static byte[] keyData = new byte[32];

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final char[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    private static Map<Character, Integer> charIndex = new HashMap<>(HashUtil.URL_SAFE_ALPHABET.length);

    static {
        int index = 0;
        for (char aUrlSafeAlphabet : URL_SAFE_ALPHABET) {
            charIndex.put(aUrlSafeAlphabet, index++);
        }
    }

    /**
     * Floor of log2 of the alphabet size: 64 has 25 leading zero bits, so 31 - 25 gives 6 bits per
     * character.
     */
    static final int bitsPerChar = 31 - Integer.numberOfLeadingZeros(URL_SAFE_ALPHABET.length);

    /**
     * The 16-byte digest would give 32 hex characters, but bytesToHex keeps only the first 16, so
     * the result covers the first 8 digest bytes.
     */
    public static String md5Hex(String string) {
        if (string == null || string.equalsIgnoreCase(""))
            return "";
        String hex = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(string.getBytes("utf-8"));
            byte[] data = md5.digest();
            hex = bytesToHex(data);
        } catch (Exception e) {

        }

        return hex;
    }

    private static byte[] md5Digest(String string) {
        if (string == null || string.equalsIgnoreCase(""))
            return null;
        byte[] data = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(string.getBytes("utf-8"));
            data = md5.digest();
            return data;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Packs the input bits, most significant first, into 6-bit groups of one character each; a
     * final partial group is left-aligned and zero-filled. For one byte 0xFF, the top six bits
     * (63) give "_", and the last two bits shifted left by four give 48, "w". A 32-byte digest
     * therefore gives 43 characters.
     */
    public static String encodeAlphabet(byte[] data) {
        if (data == null || data.length == 0)
            return null;
        if (bitsPerChar > 8)
            throw new RuntimeException("power over 8");
        StringBuilder buf = new StringBuilder();
        int buffer = 0;
        int bitsInBuffer = 0;

        for (byte aData : data) {
            // 8 bits in byte
            buffer <<= 8;
            // Shifting left and then unsigned right by 24 turns the signed byte into 0..255, so
            // negative bytes do not spread sign bits into the buffer.
            buffer += (aData << 24 >>> 24);
            bitsInBuffer += 8;
            buffer = (buffer << 32 - bitsInBuffer >>> 32 - bitsInBuffer);

            while (bitsInBuffer >= bitsPerChar) {
                buf.append(URL_SAFE_ALPHABET[buffer >>> (bitsInBuffer - bitsPerChar)]);
                bitsInBuffer -= bitsPerChar;
                // When no bits remain, the buffer is zeroed directly, because an int shift by 32
                // in Java is a shift by 0 and would leave it unchanged.
                buffer = (bitsInBuffer == 0 ? 0 : buffer << 32 - bitsInBuffer >>> 32 - bitsInBuffer);
            }
        }
        if (bitsInBuffer > 0) {
            buffer = buffer << bitsPerChar - bitsInBuffer;
            buf.append(URL_SAFE_ALPHABET[buffer]);
        }

        return buf.toString();
    }

    public static String md5ThenSha256Encode(String str) {
        return encodeAlphabet(sha256Digest(md5Digest(str)));
    }

    public static String sha256Encode(byte[] data) {
        return encodeAlphabet(sha256Digest(data));
    }

    private static String bytesToHex(byte[] bytes) {
        int len = bytes.length;

        StringBuilder ret = new StringBuilder(len * 2);

        for (int j = 0; j < len; j++) {
            ret.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }

        return ret.toString().substring(0, 16);
    }

    /**
     * A missing algorithm keeps the default message, and any other exception has its message
     * appended. Both are logged, and null is returned.
     */
    private static byte[] sha256Digest(byte[] data) {
        String eMsg = "SHA256Hex Generate Error : NoSuchAlgorithm";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(data);
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {
            eMsg = "SHA256Hex Generate Error : " + e.getMessage();
        }
        BSLog.e(eMsg);
        return null;
    }
}
