package cn.com.dorrario.dfp.android.webview;

/**
 * Process-wide request flags. idle gates new requests, and pending ensures only one outcome
 * reaches the callback.
 */
public class RequestState {
    /**
     * Shared across threads without synchronization.
     */
    public static boolean idle = true;
    static boolean pending= false;

    /** Reads and clears pending in one step, so only one of result and timeout passes. */
    static synchronized boolean takePending() {
        boolean was = pending;
        pending = false;
        return was;
    }
}
