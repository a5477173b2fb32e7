package com.brinevik.mbank.sdk.sensetime.interactive.utils;

import com.brinevik.mbank.sdk.sensetime.entity.LivenessResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last liveness result for the plugin that started the screen.
 */
public class MotionLivenessApi {
    private static final MotionLivenessApi INSTANCE = new MotionLivenessApi();
    private List<LivenessResultVo> livenessResultList;

    public static MotionLivenessApi getInstance() {
        return INSTANCE;
    }

    /** Nothing reads detect images back: the screen only clears them, so none are kept. */
    public void setLastDetectImages(List<byte[]> images) {
    }

    public void setLivenessResultList(List<LivenessResultVo> list) {
        this.livenessResultList = list;
    }

    public List<LivenessResultVo> getLivenessResultList() {
        // a screen that kept no frames hands back an empty list
        return livenessResultList == null ? new ArrayList<LivenessResultVo>() : livenessResultList;
    }
}
