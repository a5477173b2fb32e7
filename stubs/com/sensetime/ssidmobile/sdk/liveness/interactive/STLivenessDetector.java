/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.InteractiveConfig;

import java.io.File;

/** The settings are taken and dropped: no detection runs past the licence gate to use them. */
public class STLivenessDetector {

    public static void enableLog(boolean enable, OnLogsCallback callback) {
    }

    /**
     * The licence gate. The vendor's licence is verified natively; no licence ships with this
     * project and this stand-in can verify none, so it always refuses.
     */
    public void initWithConfig(Context context, InteractiveConfig config, OnInteractiveLivenessListener listener)
            throws STException {
        String licence = config == null ? null : config.getLicensePath();
        if (licence == null || !new File(licence).isFile()) {
            throw new STException("licence file not found");
        }
        throw new STException("licence not verified");
    }

    public void setOrientation(int orientation) {
    }

    public void setTargetRect(Rect rect) {
    }

    public void setDetectMotionTypes(int[] motionTypes) {
    }

    public void setMotionTimeoutDuration(int ms) {
    }

    /** Nothing to start or feed: the detector never gets past the licence gate. */
    public void start() {
    }

    public void input(byte[] data, int format, int width, int height) {
    }

    public void destroy() {
    }
}
