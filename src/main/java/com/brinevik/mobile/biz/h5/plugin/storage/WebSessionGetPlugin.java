/*
 * Serves the "getSession" bridge call: it reads one value by key, from persistent storage when
 * cacheType is "1" and from session storage otherwise, and passes it to the page's callback. A
 * missing key or callback name reads as an empty string. Bad JSON is logged and gets no reply.
 */
package com.brinevik.mobile.biz.h5.plugin.storage;

import android.app.Activity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.CacheSessoinDataManager;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSessionGetPlugin extends YTBasePlugin {
    
    private final String PLUGIN_NAME = "getSession"; //获取缓存数据
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public WebSessionGetPlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(params);
                String sussessFunc = jsonObj.optString("callback");//成功函数
                String key = jsonObj.optString("SESS_KEY");//取值关键字
                String _type = jsonObj.optString("cacheType", "0");//缓存类型，0：软件存储(session)，1：硬件存储(sharedpref)
                String _strData = "";
                if ("1".equals(_type)) {
                    _strData = CacheSessoinDataManager.getSaveData(key);
                } else {
                    _strData = CacheSessoinDataManager.getSessionData(key);
                }
                // The stored value is passed on as it is, with no check for a missing entry.
                responseCallback.onCallback(sussessFunc, _strData);
            } catch (JSONException e) {
                Logs.e("Exception", e.getMessage(), e);
            }
    }

}
