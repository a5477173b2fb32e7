/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

public class ModelsConfig {

    public static class Builder {
        public Builder withAlignModelPath(String path) {
            return this;
        }

        public Builder withAugustModelPath(String path) {
            return this;
        }

        public Builder withEyeStateModelPath(String path) {
            return this;
        }

        public Builder withHeadPoseModelPath(String path) {
            return this;
        }

        public Builder withHunterModelPath(String path) {
            return this;
        }

        public Builder withPageantModelPath(String path) {
            return this;
        }

        public Builder withLivenessModelPath(String path) {
            return this;
        }

        public ModelsConfig build() {
            return new ModelsConfig();
        }
    }
}
