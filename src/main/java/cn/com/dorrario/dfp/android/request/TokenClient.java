/*
 * Requests a token by POSTing a JSON body to DfpConfig.serverUrl through a Volley queue, and
 * reports the result to one shared TokenCallback. The single instance comes from getInstance.
 * setContext must be called before requestToken, because the queue is built from that context on
 * first use. The success listener accepts a reply only when the header status and the body retCode
 * are both 0; it then passes the tokenId to DfpStore and calls onTokenSuccess. When a callback is
 * set, the failure paths call onTokenFailed with a short reason.
 */
package cn.com.dorrario.dfp.android.request;

import android.content.Context;

import cn.com.dorrario.dfp.android.identity.DfpStore;
import cn.com.dorrario.dfp.android.obj.DfpResult;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenClient {
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Read when each reply arrives rather than when the request is sent, so replacing it during a
     * request routes that reply to the new callback.
     */
    private TokenCallback tokenCallback;

    /**
     * The holder class is initialised on the first getInstance call, and Java's
     * class-initialisation rules create the instance once even with concurrent callers.
     */
    private static class InstanceHolder {
        public static final TokenClient INSTANCE = new TokenClient();
    }

    public static TokenClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only queues the request and returns; the outcome arrives later through the callback. Any
     * exception while building or queuing the request, including one caused by a context that was
     * never set, is reported through onTokenFailed with the exception's message.
     */
    public void requestToken(JSONObject params) {
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            if (requestQueue == null) {
                if (tokenCallback != null) {
                    tokenCallback.onTokenFailed("requestQueue is null");
                }
                return;
            }

            if (DfpConfig.serverUrl != null && DfpConfig.serverUrl.contains("https")) {
                // no extra setup for HTTPS
            }

            // Clears the queue's cache before each request; together with setShouldCache(false)
            // below, this makes every token request reach the server.
            requestQueue.getCache().clear();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    DfpConfig.serverUrl,
                    params,
                    (JSONObject jsonObject) -> {
                        // The header or body may be null when the reply lacked rsp_header or
                        // rsp_body or held invalid JSON text.
                        DfpResult udResponse = DfpResult.parseResponse(jsonObject);
                        if (udResponse != null) {
                            try {
                                JSONObject head = udResponse.getHeader();
                                if (head == null) {
                                    if (tokenCallback != null) {
                                        tokenCallback.onTokenFailed("rsp_header is null");
                                    }
                                    return;
                                }
                                // A missing status, retCode or tokenId throws JSONException, which
                                // the catch below reports as "on Success Exception".
                                int status = head.getInt("status");
                                if (status != 0) {
                                    if (tokenCallback != null) {
                                        tokenCallback.onTokenFailed("status：" + status);
                                    }
                                    return;
                                }
                                JSONObject body = udResponse.getBody();
                                if (body == null && tokenCallback != null) {
                                    tokenCallback.onTokenFailed("rsp_body is null");
                                    return;
                                }
                                int retCode = body.getInt("retCode");
                                if (retCode != 0) {
                                    if (tokenCallback != null) {
                                        tokenCallback.onTokenFailed("retCode：" + retCode);
                                    }
                                    return;
                                }
                                // The token is stored together with the current epoch time in
                                // milliseconds, converted to a string.
                                String token = body.getString("tokenId");
                                long now = System.currentTimeMillis();
                                DfpStore.getInstance().storeTokenId(context, token, now + "");
                                if (tokenCallback != null) {
                                    tokenCallback.onTokenSuccess(token);
                                }
                            } catch (Exception e) {
                                if (tokenCallback != null) {
                                    tokenCallback.onTokenFailed("on Success Exception");
                                }
                            }
                        } else {
                            if (tokenCallback != null) {
                                tokenCallback.onTokenFailed("udResponse is null");
                            }
                        }
                    },
                    (VolleyError vError) -> {
                        if (tokenCallback != null) {
                            reportVolleyError(tokenCallback, vError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json;");
                    return headers;
                }
            };

            // With a configured timeout, the request gets that timeout, zero retries and a zero
            // backoff multiplier. A value of 0 keeps Volley's default retry policy.
            if (DfpConfig.timeoutMs != 0L){
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) DfpConfig.timeoutMs, 0, 0));
            }
            jsonObjectRequest.setShouldCache(false);

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            if (tokenCallback != null) {
                tokenCallback.onTokenFailed(e.getMessage());
            }
        }
    }

    public void setTokenCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    /**
     * Reports the most specific reason available: the error's message, else the HTTP status code
     * as text (for example "500" for a server error that has no message), else "Network Error".
     */
    private void reportVolleyError(TokenCallback tokenCallback, VolleyError vError) {
        if (vError != null && vError.getMessage() != null) {
            tokenCallback.onTokenFailed(vError.getMessage());
        } else if (vError != null && vError.networkResponse != null) {
            tokenCallback.onTokenFailed(vError.networkResponse.statusCode + "");
        } else {
            tokenCallback.onTokenFailed("Network Error");
        }
    }
}
