/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.id;

import android.graphics.Rect;
import android.util.Size;

import com.sensetime.senseid.sdk.ocr.common.util.Licence;

public final class IdCardApi {
    private IdCardApi() {
    }

    /** Checks the licence first: its refusal goes to the listener's onError. */
    public static void init(String licensePath, String modelPath, String detectModelPath, OnIdCardScanListener listener) {
        listener.onError(Licence.refusal(licensePath));
    }

    public static void setScanOptions(int scanMode, int scanSide, int keyRequires) {
    }

    /** Frames are dropped: the scanner never gets past the licence gate. */
    public static void inputScanImage(byte[] nv21, Size previewSize, Rect crop, int rotationDegrees) {
    }

    public static void release() {
    }
}
