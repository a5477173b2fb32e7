// Stand-in for Capacitor's PluginCall (the Capacitor Android host is not served by Maven Central):
// one call from the web layer with its options; resolve/reject settle it once and hand the outcome
// to the caller's listener. Called members plus what the bridge's caller reads.
package com.getcapacitor;

public class PluginCall {

    /** Receives the outcome of a call, as the web layer's promise would. */
    public interface ResultListener {
        void onResult(PluginCall call);
    }

    private final String pluginId;
    private final String methodName;
    private final JSObject data;
    private final ResultListener listener;

    private boolean settled;
    private boolean resolved;
    private JSObject resultData;
    private String errorMessage;
    private Exception error;

    public PluginCall(String pluginId, String methodName, JSObject data, ResultListener listener) {
        this.pluginId = pluginId;
        this.methodName = methodName;
        this.data = data == null ? new JSObject() : data;
        this.listener = listener;
    }

    public JSObject getData() {
        return data;
    }

    /** The option's text, null when absent. */
    public String getString(String key) {
        if (!data.has(key) || data.isNull(key)) {
            return null;
        }
        return data.optString(key, null);
    }

    public void resolve() {
        settle(true, new JSObject(), null, null);
    }

    public void resolve(JSObject result) {
        settle(true, result == null ? new JSObject() : result, null, null);
    }

    public void reject(String msg) {
        settle(false, null, msg, null);
    }

    public void reject(String msg, Exception ex) {
        settle(false, null, msg, ex);
    }

    private void settle(boolean ok, JSObject result, String msg, Exception ex) {
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            resolved = ok;
            resultData = result;
            errorMessage = msg;
            error = ex;
        }
        if (listener != null) {
            listener.onResult(this);
        }
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isResolved() {
        return settled && resolved;
    }

    public synchronized boolean isRejected() {
        return settled && !resolved;
    }

    /** What resolve handed over (an empty object for resolve()). */
    public synchronized JSObject getResult() {
        return resultData;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public synchronized String toString() {
        if (!settled) {
            return pluginId + "." + methodName + " (pending)";
        }
        return pluginId + "." + methodName + (resolved ? " resolved " + resultData
                : " rejected \"" + errorMessage + "\"" + (error != null ? " (" + error + ")" : ""));
    }
}
