/*
 * Runs one fingerprint computation in a hidden WebView. loadFingerprint builds the view on the
 * main thread, loads a bundled HTML page and starts a timeout timer; DfpWebViewClient feeds the
 * packed features into the page once it has loaded, and the page reports back through the JsBridge
 * registered as JS. Three paths end a request: a result from the page, the timer running out, or
 * the WebView failing to start. Each sets RequestState.idle back to true. RequestState.pending is
 * set when loading starts and taken by takePending, so only the first of those paths reaches the
 * DFPCallback.
 */
package cn.com.dorrario.dfp.android.webview;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.dorrario.dfp.android.identity.DfpStore;
import cn.com.dorrario.dfp.android.obj.DfpResult;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;
import cn.com.dorrario.dfp.android.utilities.BSLog;

import org.json.JSONObject;

public class DfpWebView {
    private Context context;
    /**
     * Created lazily on the main thread and cleared by destroyWebView; loadFingerprint reuses it
     * if a previous one was not destroyed.
     */
    private WebView webView;
    /**
     * Timer of the latest load; the bridge cancels it once a result arrives.
     */
    private TimeoutTimer timer;

    public DfpWebView(Context context) {
        this.context = context;
    }

    /**
     * Posts to the main looper because the bridge methods that call this run on a WebView
     * background thread, while the WebView itself is used from the main thread.
     */
    public void destroyWebView() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                } catch (Throwable e) {
                    if (e.getMessage() != null)
                        BSLog.e("DfpWebView-----", "destroyWebView-----", "js错误信息:" + e.getMessage());
                }
            }
        });
    }

    /**
     * @param packedFeatures 从外面收集的设备信息的json包
     * @param fieldName      传给页面 inputFields 的第二个参数
     * @param callback        用户回调函数
     * @param timeout        用户定义的超时时间
     */
    public void loadFingerprint(final JSONObject packedFeatures, final String fieldName, final DFPCallback callback, final long timeout) {
        // Set on the caller's thread before posting, so pending is already true by the time any
        // result or timeout tries to take it.
        RequestState.pending = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created here rather than in the constructor because a WebView has to be
                    // created on the main thread.
                    if (webView == null) {
                        webView = new WebView(context);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    }
                    webView.loadUrl("file:///android_asset/dfp/test.html");
                    // Each load registers a fresh bridge under the name JS, holding this call's
                    // callback.
                    webView.addJavascriptInterface(new JsBridge(context, callback), "JS");
                    webView.setWebViewClient(new DfpWebViewClient(packedFeatures, fieldName));

                    // Counts down timeout milliseconds, ticking every 500 ms only to log; onFinish
                    // fails the request unless a result has already taken pending.
                    timer= new TimeoutTimer(timeout, 500, callback);
                    timer.start();
                } catch (Throwable e) {
                    RequestState.idle = true;
                    if (callback != null && RequestState.takePending()) {
                        callback.onFailed("当前手机没有webview");
                    }
                }
            }
        });
    }


    /**
     * Fires onFinish once millisInFuture has passed; totalMillis is kept only for the log message.
     */
    class TimeoutTimer extends CountDownTimer {
        private DFPCallback callback;
        private long totalMillis;
        public TimeoutTimer(long millisInFuture, long countDownInterval, DFPCallback callback) {
            super(millisInFuture, countDownInterval);
            this.callback=callback;
            totalMillis= millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            BSLog.d("DfpWebView-----", "onTick-----", "倒计时" + millisUntilFinished + "毫秒");
        }

        @Override
        public void onFinish() {
            cancel();
            BSLog.d("DfpWebView-----", "onFinish-----", "timeout over" + totalMillis + "毫秒之后");
            RequestState.idle = true;
            // takePending turns this into a no-op when the bridge has already reported, and turns
            // a late bridge result into a no-op after this has fired.
            if (callback != null && RequestState.takePending()) {
                callback.onFailed("time out");
            }
        }
    }

    public class JsBridge{
        private Context context;
        private DFPCallback callback;

        public JsBridge(Context context, DFPCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * A failure from the page only destroys the WebView. The timer keeps running, and its
         * onFinish later reports "time out" and resets idle.
         */
        @JavascriptInterface
        public void onFailed(String message){
            // 关闭
            destroyWebView(); // 在主线程关闭webView。
            BSLog.e("DfpWebView-----", "onFailed-----","js错误信息:" + message);
        }

        @JavascriptInterface
        public void onSuccess(String json){
            try {
                JSONObject resultJson = new JSONObject(json);
                BSLog.d("DfpWebView-----", "onSuccess-----", "当前线程:" + Thread.currentThread().getName());

                DfpResult result = DfpResult.parseUdResult(resultJson);
                // A result counts only with a non-null DFP and an expiry other than -1 and 0. It
                // is stored through DfpStore before the callback, so a later getCachedToken call
                // can find it.
                if (result != null && result.getDfp() != null && result.getExp() != -1 && result.getExp() != 0) {
                    DfpStore.getInstance().storeResponse(context, result); //从JS接到的值

                    // Cancelled so the timer stops ticking; takePending alone would already block
                    // a second callback.
                    if (timer != null)
                        timer.cancel();
                    RequestState.idle = true;
                    if (callback != null && RequestState.takePending()) {
                        callback.onSuccess(result.getDfp());
                    }
                } else {
                    BSLog.e("DfpWebView-----", "onSuccess-----", "设备指纹为空或者过期不对");
                    if (timer != null)
                        timer.cancel();
                    RequestState.idle = true;
                    if (callback != null && RequestState.takePending()) {
                        callback.onFailed("Get FingerPrint Fail");
                    }
                }
                // 销毁
                destroyWebView();
            } catch (Throwable t) {
                // Malformed JSON or a parse failure ends the request the same way as an invalid
                // result, with its own message.
                if (t.getMessage() != null)
                    BSLog.e("DfpWebView-----", "onSuccess-----", "异常信息" + t.getMessage());
                if (timer != null)
                    timer.cancel();
                RequestState.idle = true;
                if (callback != null && RequestState.takePending()) {
                    callback.onFailed("Get FingerPrint Exception");
                }
                destroyWebView();
            }
        }
    }
}
