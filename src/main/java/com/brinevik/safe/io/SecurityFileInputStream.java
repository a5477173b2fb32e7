/*
 * Decrypts, as a stream, a file written by SecurityFileOutputStream. The first read takes the
 * 16-byte IV header and builds the AES/CTR cipher from SafeCipher. Each later read decrypts
 * exactly the bytes it pulls from the file into the caller's buffer. Opening never touches the
 * header, so an empty file reads as end of stream, while a header cut short raises an IOException
 * on the first read.
 */
package com.brinevik.safe.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Reads back the plaintext of a file written by SecurityFileOutputStream (see SafeCipher).
 */
public class SecurityFileInputStream extends InputStream {

    private final FileInputStream in;
    /**
     * Null until ready() has read the IV. Once set, it carries the CTR counter across reads, so
     * bytes must be decrypted in file order.
     */
    private Cipher cipher;
    /**
     * Set once the file proved empty, so later reads return -1 without touching the file again.
     */
    private boolean eof;

    public SecurityFileInputStream(String path) throws FileNotFoundException {
        in = new FileInputStream(path);
    }

    /** Reads the IV header; false on an empty file. */
    private boolean ready() throws IOException {
        if (cipher != null) {
            return true;
        }
        if (eof) {
            return false;
        }
        byte[] iv = new byte[SafeCipher.IV_LENGTH];
        int n = 0;
        // Looped because one read may return fewer than 16 bytes before the end of the file.
        while (n < iv.length) {
            int r = in.read(iv, n, iv.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        // Zero bytes means an empty file, which counts as empty plaintext rather than a format
        // error. One to fifteen bytes falls through to the throw below.
        if (n == 0) {
            eof = true;
            return false;
        }
        if (n < iv.length) {
            throw new IOException("Not a security file");
        }
        try {
            cipher = SafeCipher.init(Cipher.DECRYPT_MODE, iv);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // CTR gives one byte out per byte in
        return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length request returns 0 before the header is read, as the InputStream contract
        // requires.
        if (len == 0) {
            return 0;
        }
        if (!ready()) {
            return -1;
        }
        // The scratch buffer matches len because CTR output is as long as its input, so at most
        // len plaintext bytes land at b[off].
        byte[] enc = new byte[len];
        int n = in.read(enc, 0, len);
        if (n < 0) {
            return -1;
        }
        int out;
        try {
            out = cipher.update(enc, 0, n, b, off);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        return out;
    }

    @Override
    public int available() throws IOException {
        // Before the header is read, the IV still sits in the file and is not plaintext, so it is
        // subtracted and clamped at 0. For example, 100 available bytes report 84.
        return cipher == null ? Math.max(0, in.available() - SafeCipher.IV_LENGTH) : in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
