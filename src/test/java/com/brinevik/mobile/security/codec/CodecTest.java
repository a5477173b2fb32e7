/*
 * Checks the codecs against known values and round trips: MD5 of a string and a file, hex and
 * Base64. It also checks SM2 encryption that the Gateway's key reads, random and period keys, and
 * the V1 and V2 data processors' wire formats and their decryption of replies.
 */
package com.brinevik.mobile.security.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.network.process.IDataProcessor;
import com.brinevik.mobile.network.process.V1DataProcessor;
import com.brinevik.mobile.network.process.V2DataProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bankserver.Gateway;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void md5HexAndBase64() throws Exception {
        // This is the standard MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encode("abc"));
        File f = File.createTempFile("md5", ".txt");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(Md5Util.encode("abc"), Md5Util.fileMd5(f.getPath()));
        // A file that does not exist gives null.
        assertNull(Md5Util.fileMd5(new File(f.getParent(), "missing-" + f.getName()).getPath()));
        assertEquals(HexUtil.encode(java.security.MessageDigest.getInstance("MD5")
                .digest("x".getBytes(StandardCharsets.UTF_8))), Md5Util.encode("x"));

        // The bytes cover zero, a high-bit value and the largest positive byte.
        byte[] data = {0, 1, (byte) 0xfe, 127};
        assertArrayEquals(data, HexUtil.decode(HexUtil.encode(data)));
        assertArrayEquals(data, Base64Util.decode(Base64Util.encode(data)));
    }

    @Test
    public void sm2EncryptIsReadByTheServerKey() {
        String c1 = CryptoUtil.sm2Encrypt(null, "pwd");
        assertTrue(c1.matches("[0-9a-f]+"));
        // SM2 encryption is randomized, so two encryptions of the same text differ.
        assertNotEquals(c1, CryptoUtil.sm2Encrypt(null, "pwd"));
        assertEquals("pwd", Gateway.sm2Decrypt(c1));

        String k = CryptoUtil.genRandomKey();
        assertTrue(k.matches("[0-9A-Za-z]{16}"));
        // Two calls made back to back with a 60000 ms period are expected to return the same key.
        assertEquals(CryptoUtil.genPeriodRandomKey(60000), CryptoUtil.genPeriodRandomKey(60000));
    }

    @Test
    public void processorsRoundTripAndRefuseForeignText() {
        IDataProcessor v1 = new V1DataProcessor("key-1");
        String wire = v1.encrypt("{\"a\":\"中\"}");
        // V1 wire text is the SM2-encrypted key, a dot, then the SM4-encrypted body.
        String[] parts = wire.split("\\.");
        // the server reads the key from the SM2 part and the body from the SM4 part
        assertEquals("key-1", Gateway.sm2Decrypt(parts[0]));
        assertEquals("{\"a\":\"中\"}", CryptoUtil.sm4Decrypt("key-1", parts[1]));
        // a reply under the same key, plain JSON as is, foreign text -> ""
        assertEquals("{\"r\":1}", v1.decrypt(CryptoUtil.sm4Encrypt("key-1", "{\"r\":1}")));
        assertEquals("[1]", v1.decrypt("[1]"));
        // A reply under another key decrypts to the empty string, as does text that is neither
        // JSON nor valid ciphertext.
        assertEquals("", v1.decrypt(CryptoUtil.sm4Encrypt("other", "{\"r\":1}")));
        assertEquals("", v1.decrypt("zz"));

        IDataProcessor v2 = new V2DataProcessor("k2", "tkTOKEN");
        String w2 = v2.encrypt("{}");
        assertTrue(w2.startsWith("tkTOKEN."));
        // substring(8) skips "tkTOKEN.", which is eight characters, leaving the SM4 part.
        assertEquals("{}", CryptoUtil.sm4Decrypt("k2", w2.substring(8)));
    }
}
