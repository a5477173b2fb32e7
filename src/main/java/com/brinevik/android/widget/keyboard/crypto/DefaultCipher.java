/*
 * Keeps each character as four hex digits: the char XORed with a 16-bit mask. The mask is taken
 * from two bytes of a 32-hex-digit random key, chosen by the character's position. The position is
 * the block index, so append derives it from the current length and encode from its loop index.
 */
package com.brinevik.android.widget.keyboard.crypto;

import java.security.SecureRandom;

/**
 * 内存中的混淆:每个字符与密钥按位置异或,写成4位十六进制的块。密钥每次重置都重新生成。
 */
public class DefaultCipher implements CipherAlgorithm {

    private static final int KEY_BYTES = 16;
    private static final int BLOCK = 4;

    private final SecureRandom random = new SecureRandom();

    @Override
    public String generateKey() {
        // 16 random bytes become 32 lowercase hex digits; & 0xff turns a negative byte such as -1
        // into 255, written "ff".
        byte[] bytes = new byte[KEY_BYTES];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public String append(String cipherText, String plainChar, String key) {
        // Anything but exactly one char, or a missing key, is refused with null; cipherText itself
        // must not be null.
        if (plainChar == null || plainChar.length() != 1 || key == null || key.length() == 0) {
            return null;
        }
        // The new char's position is the count already stored: 8 hex digits means pos 2.
        int pos = cipherText.length() / BLOCK;
        int masked = (plainChar.charAt(0) ^ mask(key, pos)) & 0xffff;
        // %04x pads to exactly one block, e.g. 'A' (0x41) with mask 0x1234 gives "1275".
        return cipherText + String.format("%04x", masked);
    }

    @Override
    public String removeLast(String cipherText, String key) {
        // Less than one block, as in an empty buffer, returns null, meaning unchanged.
        if (cipherText == null || cipherText.length() < BLOCK) {
            return null;
        }
        return cipherText.substring(0, cipherText.length() - BLOCK);
    }

    @Override
    public String encode(String cipherText, int length, String key) {
        StringBuilder sb = new StringBuilder();
        // Stops at length or at the last whole block, so 3 stored blocks with length 5 give 3
        // chars.
        for (int i = 0; i < length && (i + 1) * BLOCK <= cipherText.length(); i++) {
            int masked = Integer.parseInt(cipherText.substring(i * BLOCK, (i + 1) * BLOCK), 16);
            sb.append((char) ((masked ^ mask(key, i)) & 0xffff));
        }
        return sb.toString();
    }

    /**
     * 第 pos 个字符的16位掩码,取自密钥的两个字节
     */
    private static int mask(String key, int pos) {
        // With a 32-digit key, n is 16 bytes. Pos 0 uses bytes 0 and 1, pos 7 uses bytes 14 and
        // 15, and pos 8 wraps back to bytes 0 and 1.
        int n = key.length() / 2;
        int hi = Integer.parseInt(key.substring((2 * pos) % n * 2, (2 * pos) % n * 2 + 2), 16);
        int lo = Integer.parseInt(key.substring((2 * pos + 1) % n * 2, (2 * pos + 1) % n * 2 + 2), 16);
        return (hi << 8) | lo;
    }
}
