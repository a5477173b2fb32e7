/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.bank;

import android.graphics.Rect;
import android.util.Size;

import com.sensetime.senseid.sdk.ocr.common.util.Licence;

public final class BankCardApi {
    private BankCardApi() {
    }

    /** Checks the licence first: its refusal goes to the listener's onError. */
    public static void init(String licensePath, String modelPath, OnBankCardScanListener listener) {
        listener.onError(Licence.refusal(licensePath));
    }

    /** 1 portrait, 2 landscape card. */
    public static void setScanOptions(int orientation) {
    }

    /** Frames are dropped: the scanner never gets past the licence gate. */
    public static void inputScanImage(byte[] nv21, Size previewSize, Rect crop, int rotationDegrees) {
    }

    public static void release() {
    }
}
