/*
 * Encrypts everything written to a file. The constructor draws a fresh IV, builds the encrypting
 * cipher from SafeCipher and writes the IV as the file's first 16 bytes. Each write then passes
 * its bytes through that one cipher, so the counter runs on across calls.
 */
package com.brinevik.safe.io;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * Writes a file in the format SecurityFileInputStream reads back (see SafeCipher).
 */
public class SecurityFileOutputStream extends OutputStream {

    private final FileOutputStream out;
    private final Cipher cipher;
    private boolean closed;

    public SecurityFileOutputStream(String path) throws FileNotFoundException {
        out = new FileOutputStream(path);
        try {
            byte[] iv = SafeCipher.newIv();
            cipher = SafeCipher.init(Cipher.ENCRYPT_MODE, iv);
            out.write(iv);
        } catch (Exception e) {
            // On any failure the half-opened file is closed and the cause is wrapped in
            // FileNotFoundException, the only checked exception the constructor declares.
            try {
                out.close();
            } catch (IOException ignored) {
            }
            FileNotFoundException fe = new FileNotFoundException(path + ": " + e.getMessage());
            fe.initCause(e);
            throw fe;
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (len <= 0) {
            return;
        }
        // CTR holds nothing back for padding, so update returns as many bytes as it was given. A
        // null result is simply not written.
        byte[] enc = cipher.update(b, off, len);
        if (enc != null) {
            out.write(enc);
        }
    }

    @Override
    public void flush() throws IOException {
        if (!closed) {
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before closing, so a second close or a later write sees it even if
        // out.close() throws.
        closed = true;
        out.close();
    }
}
