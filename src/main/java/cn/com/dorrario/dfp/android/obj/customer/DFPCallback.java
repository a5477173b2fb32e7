package cn.com.dorrario.dfp.android.obj.customer;

/**
 * Receives the outcome of a fingerprint request (FRMS.getFingerPrint): the fingerprint, or the
 * reason it failed.
 */
public interface DFPCallback {
    void onSuccess(String fingerprint);
    void onFailed(String message);
}
