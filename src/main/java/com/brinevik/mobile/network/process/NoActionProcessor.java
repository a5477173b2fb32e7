package com.brinevik.mobile.network.process;

/**
 * Mode NULL: the text goes as it is.
 */
public class NoActionProcessor implements IDataProcessor {

    public NoActionProcessor() {
    }

    @Override
    public String encrypt(String plain) {
        return plain;
    }

    @Override
    public String decrypt(String cipher) {
        return cipher;
    }
}
