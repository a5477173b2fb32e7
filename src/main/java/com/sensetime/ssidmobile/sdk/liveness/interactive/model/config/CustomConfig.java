/*
 * Holds the switches and thresholds for a liveness check, filled from the nested Builder. The
 * constructor copies every Builder field. With a null Builder the fields keep their own defaults:
 * only isAngleEnable is true, and the rest are false or zero. The Builder's defaults differ: brow
 * occlusion is on, the minimum detect duration is 3000, and the dark, glare, blur and liveness
 * thresholds are 0.2, 0.8, 0.44 and 0.9. Every getter and setter, every Builder setter and build
 * are native methods.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model.config;

/**
 * 说明：活体检测自定义配置参数
 */

public final class CustomConfig {
    public boolean isAngleEnable = true;
    public boolean isEyeOcclusionEnable;
    public boolean isMouthOcclusionEnable;
    public boolean isBrowOcclusionEnable;
    public boolean isMouthOpenEnable;
    public long mMinDetectDuration;
    public float mOverDarkThreshold;
    public float mOverGlareThreshold;
    public float mBlurThreshold;
    public float mLivenessThreshold;
    public boolean isMultipleDetectEnable;

    /**
     * Fixed bounds: -90 and 90 for angles, and 0.0 for occlusion and mouth-open values.
     */
    public static final float EXTREME_MIN_ANGLE_VALUE = -90.0f;
    public static final float EXTREME_MAX_ANGLE_VALUE = 90.0f;
    public static final float EXTREME_OCCLUSION_VALUE = 0.0f;
    public static final float EXTREME_MOUTH_OPEN_VALUE = 0.0f;

    /**
     * Public, so a config can be made without build(). For example, new CustomConfig(new
     * Builder()) yields isBrowOcclusionEnable true and mMinDetectDuration 3000, while new
     * CustomConfig(null) yields false and 0.
     */
    public CustomConfig(Builder builder) {
        if (builder != null) {
            isAngleEnable = builder.isAngleEnable;
            isEyeOcclusionEnable = builder.isEyeOcclusionEnable;
            isMouthOcclusionEnable = builder.isMouthOcclusionEnable;
            isBrowOcclusionEnable = builder.isBrowOcclusionEnable;
            isMouthOpenEnable = builder.isMouthOpenEnable;
            mMinDetectDuration = builder.mMinDetectDuration;
            mOverDarkThreshold = builder.mOverDarkThreshold;
            mOverGlareThreshold = builder.mOverGlareThreshold;
            mBlurThreshold = builder.mBlurThreshold;
            mLivenessThreshold = builder.mLivenessThreshold;
            isMultipleDetectEnable = builder.isMultipleDetectEnable;
        }
    }

    /**
     * The accessors are native. The fields are public, so callers can also read and set them
     * directly without going through these methods.
     */
    public final native boolean isAngleEnable();

    public final native void setAngleEnable(boolean isAngleEnable);

    public final native boolean isEyeOcclusionEnable();

    public final native void setEyeOcclusionEnable(boolean enable);

    public final native boolean isMouthOcclusionEnable();

    public final native void setMouthOcclusionEnable(boolean enable);

    public final native boolean isBrowOcclusionEnable();

    public final native void setBrowOcclusionEnable(boolean enable);

    public final native boolean isMouthOpenEnable();


    public final native void setMouthOpenEnable(boolean enable);


    public final native long getMinDetectDuration();

    public final native void setMinDetectDuration(long duration);

    public final native float getOverDarkThreshold();


    public final native void setOverDarkThreshold(float overDarkThreshold);

    public final native float getOverGlareThreshold();

    public final native void setOverGlareThreshold(float overGlareThreshold);

    public final native float getBlurThreshold();

    public final native void setBlurThreshold(float blurThreshold);

    public final native float getLivenessThreshold();

    public final native void setLivenessThreshold(float livenessThreshold);

    public final native boolean isMultipleDetectEnable();

    public final native void setMultipleDetectEnable(boolean multipleDetectEnable);

    /**
     * The Builder's public fields are pre-filled with the values used when a setter is never
     * called. The setters are declared to return Builder, which allows chained calls.
     */
    public static final class Builder {
        public boolean isAngleEnable = true;

        public boolean isEyeOcclusionEnable;

        public boolean isMouthOcclusionEnable;

        public boolean isBrowOcclusionEnable = true;

        public boolean isMouthOpenEnable;

        /**
         * Defaults to 3000, whereas the matching CustomConfig field stays 0 when the constructor
         * receives null.
         */
        public long mMinDetectDuration = 3000;

        public float mOverDarkThreshold = 0.2f;

        public float mOverGlareThreshold = 0.8f;

        /**
         * Blur defaults to 0.44, between the dark threshold of 0.2 and the glare threshold of 0.8.
         * All three drop to 0.0 in a CustomConfig built from a null Builder.
         */
        public float mBlurThreshold = 0.44f;

        public float mLivenessThreshold = 0.9f;


        public boolean isMultipleDetectEnable;

        public final native Builder setAngleEnable(boolean isAngleEnable);
        
        public final native Builder setEyeOcclusionEnable(boolean isEyeOcclusionEnable);

        public final native Builder setMouthOcclusionEnable(boolean isMouthOcclusionEnable);
        
        public final native Builder setBrowOcclusionEnable(boolean isBrowOcclusionEnable);
        
        public final native Builder setMouthOpenEnable(boolean isMouthOpenEnable);
        
        public final native Builder setMinDetectDuration(long detectDuration);
        
        public final native Builder setOverDarkThreshold(float overDarkThreshold);
        
        public final native Builder setOverGlareThreshold(float overGlareThreshold);

        public final native Builder setBlurThreshold(float blurThreshold);

        public final native Builder setLivenessThreshold(float livenessThreshold);

        public final native Builder setMultipleDetectEnable(boolean multipleDetectEnable);
        
        /**
         * Native. The public CustomConfig constructor taking a Builder is the Java path that
         * copies these same fields.
         */
        public final native CustomConfig build();
    }
}
