/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.common.util;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

import java.io.File;

/**
 * The licence gate of the card APIs. The vendor's licence is verified natively; no licence ships
 * with this project and this stand-in can verify none, so it always refuses.
 */
public final class Licence {
    private Licence() {
    }

    public static ResultCode refusal(String licensePath) {
        if (licensePath == null || !new File(licensePath).isFile()) {
            return ResultCode.LICENSE_FILE_NOT_FOUND;
        }
        return ResultCode.LICENSE_INVALID;
    }
}
