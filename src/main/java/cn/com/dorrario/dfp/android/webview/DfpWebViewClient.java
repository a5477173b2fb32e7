/*
 * Page listener for the fingerprint WebView: once the bundled page has loaded, it calls the page's
 * inputFields function with the packed features, the field name and DfpConfig.publicKey. The other
 * callbacks only log.
 */
package cn.com.dorrario.dfp.android.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.dorrario.dfp.android.utilities.BSLog;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;

import org.json.JSONObject;

public class DfpWebViewClient extends WebViewClient {
    /**
     * Serialized with toString when the page finishes loading, not when the client is built.
     */
    private JSONObject fingerprintJson;
    private String fieldName;

    public DfpWebViewClient(JSONObject packedFeatures, String fieldName) {
        fingerprintJson = packedFeatures;
        this.fieldName = fieldName;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // String.valueOf turns a null value into the text null before quoting, so the page always
        // gets three string arguments; for example, the field name AND arrives as the literal
        // "AND".
        BSLog.d("DfpWebViewClient-----","onPageFinished-----","");
        // 参数作为转义后的JS字符串字面量传入
        view.loadUrl("javascript:inputFields(" + JSONObject.quote(String.valueOf(fingerprintJson)) + ","
                + JSONObject.quote(String.valueOf(fieldName)) + ","
                + JSONObject.quote(String.valueOf(DfpConfig.publicKey)) + ")");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        BSLog.d("DfpWebViewClient-----","onPageStarted-----","");

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only logs; the request then ends through the bridge or the timer.
        super.onReceivedError(view, errorCode, description, failingUrl);
        BSLog.e("DfpWebViewClient-----","onReceivedError-----","");

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Keeps the default handling, which cancels the load; this override adds only a log line.
        super.onReceivedSslError(view, handler, error);
        BSLog.e("DfpWebViewClient-----","onReceivedSslError-----","");
    }
}
