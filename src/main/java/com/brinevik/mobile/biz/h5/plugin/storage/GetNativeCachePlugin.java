/*
 * Serves the "getNativeCache" bridge call: it returns data for a URL from cache when the stored
 * version equals the requested one, and otherwise posts the request and caches the reply. Entries
 * are keyed by the MD5 of the URL plus the suffix -ver or -val. They are held in persistent
 * storage when cacheType is "1" and in session storage otherwise. On a hit, the cached JSON goes
 * to the success function. On a miss, the handler stores the new version and body under the same
 * keys and replies, or on failure sends an error text to the failure function.
 */
package com.brinevik.mobile.biz.h5.plugin.storage;

import android.app.Activity;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.CacheSessoinDataManager;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.network.http.APPResponseError;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.network.http.AppJSResponseHandler;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.brinevik.mobile.security.codec.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNativeCachePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "getNativeCache";//获取缓存数据，如果缓存数据超时，重新从服务端获取并缓存
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public GetNativeCachePlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    @Override
    public void execute(final String data, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            final String version = jsonObj.optString("version");//版本号，自己和服务端约定定义，通过此值控制是否走缓存还是重新从服务器获取
            String _type = jsonObj.optString("type");//目前未用
            String cacheType = jsonObj.optString("cacheType", "0");
            final String url = jsonObj.optString("url"); //要访问的地址
            String params = jsonObj.optString("params");//要提交的参数
            // 成功函数
            final String success = jsonObj.optString("success");
            // 失败函数
            final String failure = jsonObj.optString("failure");
            // A blank version or url ends the call with no reply to either function.
            if (StringUtil.isBlank(version) || StringUtil.isBlank(url))
                return;
            String _verKey = Md5Util.encode(url) + "-ver";
            String _version = "0";
            // The version is read from the same storage kind that holds the value, so both keys
            // always come from one place.
            if ("1".equals(cacheType)) { //1:取硬缓存中保存的数据
                _version = CacheSessoinDataManager.getSaveData(_verKey);
            } else { //0:取软缓存中保存的数据
                _version = CacheSessoinDataManager.getSessionData(_verKey);
            }
            //如果保存的版本号和传入的版本号相等，说明没有更新，缓存数据不为空时直接返回 //
            if (_version != null && _version.equals(version)) {
                String _valKey = Md5Util.encode(url) + "-val";
                String _data = "";
                if ("1".equals(cacheType)) {
                    _data = CacheSessoinDataManager.getSaveData(_valKey);
                } else {
                    _data = CacheSessoinDataManager.getSessionData(_valKey);
                }
                // A matching version with no stored value still goes to the network.
                if (_data != null) {//直接返回缓存的数据
                    responseCallback.onJsonTypeCallback(success, _data);
                    return;
                }
            }
            //如果缓存中没有数据，发起请求//
            String reqCode = CryptoUtil.genRandomKey();
            AppJSResponseHandler responseHandler = new AppJSResponseHandler(reqCode) {
                //请求成功保存数据
                @Override
                public void onSuccess(String json, String successFunc) {
                    //保存请求返回的数据（存入读取时所用的缓存）//
                    String _saveKey = Md5Util.encode(url) + "-ver";
                    String _valKey = Md5Util.encode(url) + "-val";
                    // The new data is written to the storage the read side chose, so the next call
                    // with the same version and cacheType is a hit.
                    if ("1".equals(cacheType)) {
                        CacheSessoinDataManager.setSaveData(_saveKey, version);
                        CacheSessoinDataManager.setSaveData(_valKey, json);
                    } else {
                        CacheSessoinDataManager.setSessioneData(_saveKey, version);
                        CacheSessoinDataManager.setSessioneData(_valKey, json);
                    }
                    responseCallback.onJsonTypeCallback(success, json);
                }

                //请求失败
                @Override
                public void onFailure(int statusCode, String failureFunc) {
                    // The error text is the mapped message followed by the code, e.g. status 500
                    // gives the message for 500 plus " code:500".
                    responseCallback.onCallback(failure, APPResponseError.getCustomErrorMsg(statusCode) + " code:" + statusCode);
                }
            };
            // The page's function names are also set on the handler, which passes them back as
            // successFunc and failureFunc.
            responseHandler.successFunc = success;
            responseHandler.failureFunc = failure;
            //发起请求//
            APPRestClient.post(url, new YTBaseRequestParams(params), responseHandler, reqCode);
            
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }
}
