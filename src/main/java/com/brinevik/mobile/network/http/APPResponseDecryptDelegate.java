/*
 * Single-method hook that turns an input string and a key into decrypted text.
 */
package com.brinevik.mobile.network.http;

public interface APPResponseDecryptDelegate {
    String getDecryptString(String inputString, String key);
}
