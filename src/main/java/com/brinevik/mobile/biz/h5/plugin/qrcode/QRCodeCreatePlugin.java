package com.brinevik.mobile.biz.h5.plugin.qrcode;

import android.app.Activity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONObject;

/**
 * 生成二维码展示
 */
public class QRCodeCreatePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "geneQRC"; //constant value of function
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public QRCodeCreatePlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    @Override
    public void execute(String method, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObj = new JSONObject(method);
            String data = jsonObj.optString("data");
            String callback = jsonObj.optString("callback");
            
            if (StringUtil.isEmpty(data)) {
                // 目前不做任何处理
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

}
