/*
 * Keeps one BankCardVo in a static field, so each set replaces it and get returns null until set.
 */
package com.brinevik.mbank.sdk.cache;

public class BankCardCache {
    private static BankCardVo bankcard;
    public static BankCardVo getLastBankCardCache() {
        return bankcard;
    }

    public static void setBankcardCache(BankCardVo bankcard) {
        BankCardCache.bankcard = bankcard;
    }
}
