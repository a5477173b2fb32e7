/*
 * Serves the "setSession" bridge call: it stores one value under a key, in persistent storage when
 * cacheType is "1" and in session storage otherwise. Values written here are what the getSession
 * call reads back. No reply is sent on success or on failure.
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

public class WebSessionSetPlugin extends YTBasePlugin{
    
    private final String PLUGIN_NAME = "setSession"; //设置数据对象，以关键字的形式获取
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public WebSessionSetPlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(params);
            String key = jsonObj.optString("SESS_KEY"); //存值关键字
            // Unlike the key, a missing SESS_DATA is passed on as null, not as an empty string.
            String value = jsonObj.optString("SESS_DATA",null); //要存储的数据值
            String _type = jsonObj.optString("cacheType", "0");//缓存类型，0：软件存储(session)，1：硬件存储(sharedpref)
            if ("1".equals(_type)) {
                CacheSessoinDataManager.setSaveData(key, value);
            } else {
                CacheSessoinDataManager.setSessioneData(key, value);
            }
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        } 
    }

}
