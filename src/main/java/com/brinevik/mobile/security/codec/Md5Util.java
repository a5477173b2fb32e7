/*
 * Computes the MD5 of a UTF-8 string or of a file's bytes as 32 lowercase hex characters, logging
 * and returning null on any failure.
 */
package com.brinevik.mobile.security.codec;

import com.brinevik.mobile.component.logging.Logs;

import org.apache.commons.codec.binary.Hex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex characters.
 */
public class Md5Util {

    public static String encode(String s) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null input throws inside the try, so it is logged and null comes back.
            return Hex.encodeHexString(md5.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logs.e("Md5Util", e.getMessage(), e);
            return null;
        }
    }

    /** Null when the file cannot be read. */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Reads the file in 8 KB chunks so it is never held in memory whole; read returns -1
            // at end of file.
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
            }
            return Hex.encodeHexString(md5.digest());
        } catch (Exception e) {
            Logs.e("Md5Util", e.getMessage(), e);
            return null;
        }
    }
}
