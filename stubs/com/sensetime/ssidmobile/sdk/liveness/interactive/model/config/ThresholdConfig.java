/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

public class ThresholdConfig {

    public static class Builder {
        public Builder withEyeOcclusionEnable(boolean enable) {
            return this;
        }

        public ThresholdConfig build() {
            return new ThresholdConfig();
        }
    }
}
