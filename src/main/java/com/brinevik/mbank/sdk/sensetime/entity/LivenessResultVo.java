/*
 * An image and its signature, set once by the constructor and only read afterwards, because the
 * class has no setters.
 */
package com.brinevik.mbank.sdk.sensetime.entity;

/**
 * One liveness image: Base64 JPEG and its signature.
 */
public class LivenessResultVo {
    private String imageData;
    private String imageSign;

    public LivenessResultVo(String imageData, String imageSign) {
        this.imageData = imageData;
        this.imageSign = imageSign;
    }

    public String getImageData() {
        return imageData;
    }

    public String getImageSign() {
        return imageSign;
    }
}
