/*
 * Carries a permission request's outcome over EventBus: the success or failure code, the caller's
 * request code and its hashcode.
 */
package com.brinevik.mobile.component.permission;

public class PermissonResultEvent {
    public int mResutCode;
    public int mHashcode;
    public int mRequsetCode;

    /**
     * The argument order differs from the field order: the request code comes first.
     */
    public PermissonResultEvent(int requestCode, int resutCode, int hashcode) {
        this.mResutCode = resutCode;
        this.mHashcode = hashcode;
        this.mRequsetCode = requestCode;
    }

}
