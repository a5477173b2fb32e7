/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.common.type;

public enum ResultCode {
    LICENSE_FILE_NOT_FOUND,
    LICENSE_INVALID
}
