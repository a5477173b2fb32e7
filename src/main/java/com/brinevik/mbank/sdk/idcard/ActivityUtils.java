package com.brinevik.mbank.sdk.idcard;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

public class ActivityUtils {

    /**
     * The activity result of an SDK error: never RESULT_OK (-1), RESULT_CANCELED (0) or the
     * user's cancel (10000).
     */
    public static int convertResultCode(ResultCode resultCode) {
        switch (resultCode) {
            case LICENSE_FILE_NOT_FOUND:
                return 20001;
            case LICENSE_INVALID:
                return 20002;
            default:
                return 20000;
        }
    }
}
