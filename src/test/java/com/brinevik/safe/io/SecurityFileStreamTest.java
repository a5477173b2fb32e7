/*
 * Round-trips bytes through SecurityFileOutputStream and SecurityFileInputStream in a temporary
 * folder. It writes by single byte, slice and whole array, checks that the raw file does not
 * contain the plaintext, and reads the data back both in 1024-byte chunks and with a single-byte
 * read. A second test writes identical text to two files, requires their on-disk bytes to differ,
 * and reads an empty file as end of stream.
 */
package com.brinevik.safe.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityFileStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies n bytes per chunk until read returns a negative value; a read of 0 writes nothing and
     * loops again, and the stream is closed at the end.
     */
    private static byte[] readAll(InputStream in, int chunk) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        int n;
        while ((n = in.read(buf)) >= 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    @Test
    public void whatIsWrittenReadsBackAndIsNotPlainOnDisk() throws Exception {
        byte[] data = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(1).nextBytes(data);
        String path = new File(tmp.getRoot(), "f.bin").getPath();

        SecurityFileOutputStream out = new SecurityFileOutputStream(path);
        // The three write forms cover byte 0, bytes 1..1999 and bytes 2000..4999, together writing
        // all 5000 in order.
        out.write(data[0]);
        out.write(data, 1, 1999);
        out.write(Arrays.copyOfRange(data, 2000, data.length));
        out.flush();
        out.close();
        out.close(); // CrashTracker closes twice

        byte[] onDisk = Files.readAllBytes(new File(path).toPath());
        // ISO-8859-1 maps each byte to one char, so contains works as a byte search for the first
        // 64 plaintext bytes.
        assertFalse(new String(onDisk, "ISO-8859-1").contains(new String(data, 0, 64, "ISO-8859-1")));
        assertArrayEquals(data, readAll(new SecurityFileInputStream(path), 1024));

        SecurityFileInputStream in = new SecurityFileInputStream(path);
        // A single-byte read returns 0..255, hence the mask on the signed byte.
        assertEquals(data[0] & 0xff, in.read());
        in.close();
    }

    @Test
    public void twoFilesOfTheSameTextDifferOnDiskAndEmptyReadsAsEnd() throws Exception {
        String a = new File(tmp.getRoot(), "a").getPath();
        String b = new File(tmp.getRoot(), "b").getPath();
        for (String p : new String[]{a, b}) {
            SecurityFileOutputStream out = new SecurityFileOutputStream(p);
            out.write("java.lang.RuntimeException@|$".getBytes("UTF-8"));
            out.close();
        }
        // The same plaintext must give different file contents in a and b.
        assertFalse(Arrays.equals(Files.readAllBytes(new File(a).toPath()), Files.readAllBytes(new File(b).toPath())));

        File empty = tmp.newFile("empty");
        // A zero-length file returns -1 on the first read rather than throwing.
        assertEquals(-1, new SecurityFileInputStream(empty.getPath()).read());
    }
}
