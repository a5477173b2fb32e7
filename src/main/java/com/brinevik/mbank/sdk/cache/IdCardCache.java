/*
 * Holds one IdCardVo in a static field; each set replaces it, null until first set.
 */
package com.brinevik.mbank.sdk.cache;

public class IdCardCache {
    private static IdCardVo idCardVo;
    public static IdCardVo getLastIdCardCache() {
        return idCardVo;
    }

    public static void setIdcardCache(IdCardVo idCardVo) {
        IdCardCache.idCardVo = idCardVo;
    }
}
