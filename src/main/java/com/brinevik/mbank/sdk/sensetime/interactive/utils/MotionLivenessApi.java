package com.brinevik.mbank.sdk.sensetime.interactive.utils;

import com.brinevik.mbank.sdk.sensetime.entity.LivenessResultVo;

import java.util.List;

/**
 * Holds the last liveness result for the plugin that started the screen.
 */
public class MotionLivenessApi {
    private static final MotionLivenessApi INSTANCE = new MotionLivenessApi();
    private List<byte[]> lastDetectImages;
    private List<LivenessResultVo> livenessResultList;

    public static MotionLivenessApi getInstance() {
        return INSTANCE;
    }

    public void setLastDetectImages(List<byte[]> images) {
        this.lastDetectImages = images;
    }

    public void setLivenessResultList(List<LivenessResultVo> list) {
        this.livenessResultList = list;
    }

    public List<LivenessResultVo> getLivenessResultList() {
        return livenessResultList;
    }
}
