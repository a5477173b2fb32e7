/*
 * Static helpers that convert bytes to hex text and back through Commons Codec. Decoding logs any
 * failure and returns null instead of throwing.
 */
package com.brinevik.mobile.security.codec;

import com.brinevik.mobile.component.logging.Logs;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtil {

    /**
     * Hex解码
     */
    public static byte[] decode(final String in) {
        // The string becomes bytes in the platform default charset, then goes to the byte-array
        // overload, so it has the same null-on-failure result.
        return decode(in.getBytes());
    }

    /**
     * Hex解码，失败时返回null
     */
    public static byte[] decode(final byte[] in) {
        // Stays null if decoding throws. Commons Codec throws for an odd character count or a
        // non-hex character, so callers must check for null.
        byte[] bts = null;
        try {
            Hex hex = new Hex();
            bts = hex.decode(in);
        } catch (DecoderException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return bts;
    }

    /**
     * Hex编码
     */
    public static String encode(final byte[] in) {
        Hex hex = new Hex();
        // Each byte becomes two characters, for example {0x0F} gives "0f".
        return new String(hex.encode(in));
    }

}
