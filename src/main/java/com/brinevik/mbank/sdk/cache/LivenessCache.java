/*
 * Keeps one LivenessVo in a static field; each set replaces it, and get returns null until set.
 */
package com.brinevik.mbank.sdk.cache;

public class LivenessCache {
    private static LivenessVo liveness;
    public static LivenessVo getLastLivenessCache() {
        return liveness;
    }

    public static void setLivenessCache(LivenessVo liveness) {
        LivenessCache.liveness = liveness;
    }
}
