/*
 * Receives the outcome of a token request: the token on success, or a failure message.
 */
package cn.com.dorrario.dfp.android.obj.customer;

public interface TokenCallback {
    void onTokenSuccess(String tokenId);
    void onTokenFailed(String msg);
}
