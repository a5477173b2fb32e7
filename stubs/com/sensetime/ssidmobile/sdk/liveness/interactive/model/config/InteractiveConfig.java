/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

public class InteractiveConfig {
    private final String licensePath;

    private InteractiveConfig(Builder builder) {
        this.licensePath = builder.licensePath;
    }

    public String getLicensePath() {
        return licensePath;
    }

    public static class Builder {
        private String licensePath;

        public Builder withLicensePath(String path) {
            this.licensePath = path;
            return this;
        }

        public Builder withModelsConfig(ModelsConfig modelsConfig) {
            return this;
        }

        public Builder withThresholdConfig(ThresholdConfig thresholdConfig) {
            return this;
        }

        public InteractiveConfig build() {
            return new InteractiveConfig(this);
        }
    }
}
