/*
 * Extends Throwable directly, so handlers that catch only Exception won't catch it.
 */
package com.brinevik.mobile.network.http;

public class HandShakeException extends Throwable {

    // 握手失败，错误描述
    public HandShakeException(String status_msg) {
        super(status_msg);
    }
}
