/*
 * Native side of a message bridge between the page and native code. The page signals by navigating
 * to ytscheme URLs, and shouldOverrideUrlLoading sorts them by authority. A queue or bridge-loaded
 * URL makes the bridge ask the page for its pending queue and register a callback under an id. A
 * return URL delivers the page's answer, which handlerReturnData routes to that callback. Queued
 * messages go to handlers registered by name, and replies go back as script run through the
 * delegate on the main thread, so the delegate must be set before any script runs.
 */
package com.brinevik.mobile.h5core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinevik.mobile.component.logging.Logs;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewJavascriptBridgeBase {

    private final String logTag = "WVJSBridgeBase";
    protected Context context;

    public interface WebViewJavascriptBridgeBaseDelegate {
        String evaluateJavascript(String js);
    }
    
    /**
     * Main-thread handler used to move script evaluation onto the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected WebViewJavascriptBridgeBaseDelegate delegate;
    /**
     * Pending answers keyed by callback id; each entry is removed after its first use.
     */
    protected Map<String, WVJBValueCallback> responseCallbacks;
    /**
     * Native handlers keyed by the handlerName a message carries.
     */
    protected Map<String, WVJBHandler> messageHandlers;


    public WebViewJavascriptBridgeBase(Context context) {
        this.context = context;
        responseCallbacks = new HashMap<>();
        messageHandlers = new HashMap<>();
    }

    private void runJavascript(final String script) {
        // WebView calls must run on the UI thread, so calls from other threads post the script
        // instead of running it directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            delegate.evaluateJavascript(script);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.evaluateJavascript(script);
                }
            });
        }
    }

    void sendResponse(WVJBResponseMessage message) {
        executeResponse(message);
    }

    void fetchMessageQueue(final String url) {
        runJavascript("WebViewJavascriptBridge._fetchQueue();");
        // the bare queue URL carries no id: its answer comes back as return/_fetchQueue/
        String callbackId = BridgeUtil.stripQueueMessagePrefix(url);
        // Registering under the id lets handlerReturnData match return/<id>/ to this callback. A
        // second request with the same id replaces the earlier entry.
        responseCallbacks.put(callbackId.isEmpty() ? "_fetchQueue" : callbackId, new WVJBValueCallback() {
            @Override
            public void onReceiveValue(String value) {
                handleMessageQueue(value);
            }
        });
    }


    void executeResponse(final WVJBResponseMessage responseMessage) {
        String cmd = responseMessage.responseCommand();
        // An empty command, caused by no function name or an unknown type, is dropped.
        if (!TextUtils.isEmpty(cmd)) {
            runJavascript(cmd);
        }
    }

    void handleMessageQueue(String messageQueueString) {
        if (TextUtils.isEmpty(messageQueueString)) {
            Logs.d(logTag, "WebViewJavascriptBridge: WARNING: Native got null while fetching the message queue JSON from webview. This can happen if the WebViewJavascriptBridge JS is not currently present in the webview, e.g if the webview just loaded a new page.");
            return;
        }
        // deserializeMessageJSON returns whatever it parsed before an error, so a partly bad queue
        // still dispatches its leading messages.
        List<WVJBMessage> messages = WVJBMessage.deserializeMessageJSON(messageQueueString);
        if (messages == null || messages.size() == 0) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            WVJBMessage message = messages.get(i);
            // Each message gets its own response callback tied to this bridge.
            WVJBResponseCallback responseCallback = new WVJBResponseCallback(this);
            WVJBHandler handler = messageHandlers.get(message.getHandlerName());
            // A message with no registered handler is logged and skipped, and the rest of the
            // queue still runs.
            if (handler == null) {
                Logs.d(logTag, "WVJBNoHandler Exception, No handler for message from JS: " + message.serializeMessage());
            } else {
                //执行具体的Native handler
                handler.handler(message.getData(), responseCallback);
            }
        }
    }


    /**
     * 处理js返回的数据
     */
    public void handlerReturnData(String url) {
        String callbackId = BridgeUtil.extractReturnId(url);
        WVJBValueCallback callback = responseCallbacks.get(callbackId);
        String returnData = BridgeUtil.extractReturnPayload(url);
        // The callback runs once and is then removed, so a repeated return URL for the same id is
        // ignored.
        if (callback != null && callbackId != null) {
            callback.onReceiveValue(returnData);
            responseCallbacks.remove(callbackId);
            try {
                // Ids of the form _iframe_<name>_Id_<n> also ask the page to remove that iframe:
                // _iframe_foo_Id_3 gives origin name foo and runs
                // _removeIframe("foo","_iframe_foo_Id_3"). Any exception in this cleanup is logged
                // and does not undo the callback.
                if (callbackId.contains("_iframe_") && callbackId.contains("_Id_")) {
                    String tempName = callbackId.replace("_iframe_", "");
                    String originName = tempName.substring(0, tempName.indexOf("_Id_"));
                    runJavascript(String.format("WebViewJavascriptBridge._removeIframe(%s,%s);", JSONObject.quote(originName), JSONObject.quote(callbackId)));
                }
            } catch (Exception e) {
                Logs.e("Exception", e.getMessage(), e);
            }
        }
    }


    public boolean isBridgeLoadedURL(URI uri) {
        String command = uri.getAuthority();
        return (isSchemeMatch(uri) && "__bridge_loaded__".equals(command));
    }

    public boolean isQueueMessageURL(URI uri) {
        String command = uri.getAuthority();
        return (isSchemeMatch(uri) && "__YTBASE_QUEUE_MESSAGE__".equals(command));
    }

    public boolean isReturnDataURL(URI uri) {
        String command = uri.getAuthority();
        return (isSchemeMatch(uri) && "return".equals(command));
    }

    public boolean isSchemeMatch(URI uri) {
        String scheme = uri.getScheme();
        return "ytscheme".equals(scheme);
    }

    public boolean isWebViewJavascriptBridgeURL(URI url) {
        if (!isSchemeMatch(url)) {
            return false;
        } else if (isBridgeLoadedURL(url) || isQueueMessageURL(url) || isReturnDataURL(url)) {
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        // Drops all pending callbacks but keeps registered handlers.
        responseCallbacks = new HashMap<>();
    }

    public void setBridgeDelegate(WebViewJavascriptBridgeBaseDelegate bridgeDelegate) {
        delegate = bridgeDelegate;
    }

    public boolean shouldOverrideUrlLoading(String url) {
        try {
            URI uri = new URI(url);
            if (isWebViewJavascriptBridgeURL(uri)) {
                // Falls back to the undecoded URL text if UTF-8 decoding is unavailable.
                // URLDecoder also turns + into a space.
                String decodeUrl = uri.toString();
                try {
                    //需要URLDecoder 解码
                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                // Bridge-loaded and queue URLs both lead to a queue fetch; only return URLs carry
                // data.
                if (isReturnDataURL(uri)) {
                    handlerReturnData(decodeUrl);
                } else {
                    fetchMessageQueue(decodeUrl);
                }
                // Bridge URLs are consumed. Any other URL, including one that cannot be parsed,
                // returns false so the caller decides.
                return true;
            }
        } catch (URISyntaxException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return false;
    }

}
