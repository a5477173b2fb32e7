package com.brinevik.android.widget.keyboard.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brinevik.android.widget.keyboard.crypto.DefaultCipher;

import org.junit.Test;

/** The input rules the keyboards rest on: money amounts and the length cap. */
public class InputBufferTest {

    private static void type(InputBuffer b, String keys) {
        for (char c : keys.toCharArray()) {
            if (c == '<') {
                b.deleteLast();
            } else {
                b.append(String.valueOf(c));
            }
        }
    }

    @Test
    public void decimalRules() {
        DecimalInputBuffer b = new DecimalInputBuffer(6, 2, new DefaultCipher());
        // "." first gives "0.", a second dot is ignored, two decimals at most
        type(b, ".5.67");
        assertEquals("0.56", b.getOutput(false));
        assertEquals(4, b.getLength());
        // deleting the last decimal drops the dot with it
        type(b, "<<");
        assertEquals("0", b.getOutput(false));
        // a leading zero is replaced by the next digit, not followed by it
        type(b, "7");
        assertEquals("7", b.getOutput(false));
        b.reset();
        type(b, "0012.3");
        assertEquals("12.3", b.getOutput(false));
        // the cap counts integer digits only
        b.reset();
        type(b, "12345678.999");
        assertEquals("123456.99", b.getOutput(false));
    }

    @Test
    public void decimalRestoreReplaysTheRules() {
        DecimalInputBuffer b = new DecimalInputBuffer(6, 2, new DefaultCipher());
        b.restore("05.123", 6);
        assertEquals("5.12", b.getOutput(false));
        b.restore("1a", 2);
        assertEquals("5.12", b.getOutput(false));
    }

    @Test
    public void decimalRestoreKeepsATrailingDot() {
        DecimalInputBuffer b = new DecimalInputBuffer(6, 2, new DefaultCipher());
        b.restore("12.", 3);
        assertEquals("12.", b.getOutput(false));
        assertEquals(3, b.getLength());
    }

    @Test
    public void cryptoRestoreOfAWrongLengthKeepsTheInput() {
        CryptoInputBuffer b = new CryptoInputBuffer(8, new DefaultCipher());
        type(b, "ab1");
        b.restore("xyz", 2);
        assertEquals("ab1", b.getOutput(false));
    }

    @Test
    public void cryptoBufferCapsAndKeepsNoPlainText() {
        CryptoInputBuffer b = new CryptoInputBuffer(4, new DefaultCipher());
        type(b, "a1b2c3<");
        assertEquals("a1b", b.getOutput(false));
        assertEquals(3, b.getLength());
        String stored = b.getOutput(true);
        assertNotEquals(-1, stored.indexOf('\u001d'));
        assertEquals(-1, stored.indexOf("a1b"));
        // a text longer than the cap is not restored
        b.restore("12345", 5);
        assertEquals("a1b", b.getOutput(false));
        b.restore("X9", 2);
        assertEquals("X9", b.getOutput(false));
    }
}
