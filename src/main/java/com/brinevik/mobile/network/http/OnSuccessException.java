/*
 * An unchecked exception that carries another throwable as its cause.
 */
package com.brinevik.mobile.network.http;

public class OnSuccessException extends RuntimeException {
    public OnSuccessException(Throwable cause) {
        super(cause);
    }
}
