package com.brinevik.mobile.network.process;

/**
 * Encrypts a request body and decrypts a response body. decrypt hands plain JSON (starting with
 * "{" or "[") back unchanged and gives "" when it cannot decrypt.
 */
public interface IDataProcessor {

    String encrypt(String plain);

    String decrypt(String cipher);
}
