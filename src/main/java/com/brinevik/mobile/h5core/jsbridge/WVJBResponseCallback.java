/*
 * Hands a native handler's answer back to the page. Every variant wraps the JS function name, a
 * response type and the payload text in a WVJBResponseMessage and passes it to the bridge, which
 * turns it into a script call. The bridge creates one instance for each incoming message.
 */
package com.brinevik.mobile.h5core.jsbridge;

import org.json.JSONObject;

public class WVJBResponseCallback {
    private WebViewJavascriptBridgeBase bridge;

    public WVJBResponseCallback(WebViewJavascriptBridgeBase bridge) {
        this.bridge = bridge;
    }

    private void dispatchResponse(String functionName, int responseType, String response) {
        WVJBResponseMessage responseMessage = new WVJBResponseMessage(functionName, responseType, response);
        this.bridge.sendResponse(responseMessage);
    }

    /*
     * 对js端返回空数据
     * IntefaceName 是和H5端约定的接口名称
     */
    public void onCallback(String interfaceName) {
        // Produces a call with no arguments: "done" becomes done().
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_NULL, null);
    }

    /**
     * 对js端返回String类型的数据
     */
    public void onCallback(String interfaceName, String responseData) {
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_STRING, responseData);
    }

    /**
     * 对js端返回 JSON dict格式的数据
     */
    public void onCallback(String interfaceName, JSONObject responseData) {
        // The JSONObject overloads call toString on the payload, so it must not be null.
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_JSON, responseData.toString());
    }

    /**
     * 对js返回String类型的数据
     */
    public void onStringTypeCallback(String interfaceName, String responseData) {
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_STRING, responseData);
    }

    /**
     * 以String类型对js返回JSON dict格式的数据
     */
    public void onStringTypeCallback(String interfaceName, JSONObject responseData) {
        // Unlike the JSON variants, this sends the object's text quoted, so the page receives it
        // as a string.
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_STRING, responseData.toString());
    }

    /**
     * 对js返回JSON类型的数据
     */
    public void onJsonTypeCallback(String interfaceName, String responseData) {
        // The string is placed into the call unquoted, so it must already be valid script, such as
        // a JSON object literal.
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_JSON, responseData);
    }

    /**
     * 对js返回JSON类型的数据
     */
    public void onJsonTypeCallback(String interfaceName, JSONObject responseData) {
        dispatchResponse(interfaceName, WVJBResponseMessage.MESSAGE_TYPE_JSON, responseData.toString());
    }
}
