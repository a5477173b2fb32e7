/*
 * Unchecked exception signalling that fingerprint verification is unsupported. Its four
 * constructors mirror RuntimeException's, so callers need not declare it.
 */
package com.brinevik.mobile.component.fingerprint;

/**
 * 不支持指纹验证时抛出的异常
 *
 */

public class NotSupportFingerprintException extends RuntimeException {

    public NotSupportFingerprintException() {
    }

    public NotSupportFingerprintException(String message) {
        super(message);
    }

    public NotSupportFingerprintException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportFingerprintException(Throwable cause) {
        super(cause);
    }
}
