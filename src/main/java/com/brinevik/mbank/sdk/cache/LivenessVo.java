package com.brinevik.mbank.sdk.cache;

/**
 * Slot type of LivenessCache; nothing fills it yet.
 */
public class LivenessVo {
}
