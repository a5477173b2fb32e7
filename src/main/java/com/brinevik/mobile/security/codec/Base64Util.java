/*
 * Static helpers that convert bytes to Base64 text and back through Commons Codec, building a new
 * codec object on each call.
 */
package com.brinevik.mobile.security.codec;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {

    /**
     * Base64解码
     */
    public static byte[] decode(final String in) {
        Base64 base64 = new Base64();
        // The string becomes bytes in the platform default charset before decoding.
        return base64.decode(in.getBytes());
    }

    public static byte[] decode(final byte[] in) {
        Base64 base64 = new Base64();
        return base64.decode(in);
    }

    /**
     * Base64编码
     */
    public static String encode(final byte[] in) {
        Base64 base64 = new Base64();
        // The encoded bytes become a String in the platform default charset.
        return new String(base64.encode(in));
    }
}
