/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.id;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

public interface OnIdCardScanListener {
    void onError(ResultCode resultCode);

    void onSuccess(IdCardInfo idCardInfo);

    void onOneSideSuccess(IdCardInfo idCardInfo);
}
