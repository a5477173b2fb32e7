/*
 * Lets the page pick or take a photo. execute subscribes to EventBus, stores the callback and its
 * name, and starts OpenMobilePhotoActivity in one of three modes. The image comes back later as an
 * ImageDataEvent and is wrapped as {"img": ...} for the page. The plugin then unsubscribes until
 * the next call.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.photo.OpenMobilePhotoActivity;
import com.brinevik.mobile.ytui.widget.photo.event.ImageDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  相片相机动作
 * 类名为:OpenMobilePhotoPlugin
 */
public class OpenMobilePhotoPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "openMobileCamera";
    private String calllbackFunc;
    private WVJBResponseCallback responseCallback;

    public OpenMobilePhotoPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            // The isRegistered check keeps a second call made before any image arrives from
            // registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);

            JSONObject dataObject = new JSONObject(params);
            calllbackFunc = dataObject.optString("callback");
            JSONObject data = dataObject.optJSONObject("data");
            String type = null;
            String COMP_RATE = null;
            String HEIGHT = null;
            String WIDTH = null;
            // Without a "data" object, the rate and sizes stay null and type matches neither named
            // branch below; inside the object, missing keys become empty strings.
            if (data != null) {
                type = data.optString("type");
                COMP_RATE = data.optString("COMP_RATE");//压缩比例
                HEIGHT = data.optString("HEIGHT");//拍照高度
                WIDTH = data.optString("WIDTH");//拍照宽度
            }
            this.responseCallback = responseCallback;
            // The mode codes passed on are: "photo" gives 1, "camera" gives 2, and anything else,
            // including no type, gives 3, which the comment below marks as either source.
            if ("photo".equals(type)) {
                OpenMobilePhotoActivity.startOpenMobilePhotoActivity(activity, 1, COMP_RATE, WIDTH, HEIGHT);
            } else if ("camera".equals(type)) {
                OpenMobilePhotoActivity.startOpenMobilePhotoActivity(activity, 2, COMP_RATE, WIDTH, HEIGHT);
            } else {
                //两者都可以
                OpenMobilePhotoActivity.startOpenMobilePhotoActivity(activity, 3, COMP_RATE, WIDTH, HEIGHT);
            }
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    @Subscribe
    public void onImageDataEvent(ImageDataEvent event) {
        JSONObject data = new JSONObject();
        try {
            data.put("img", event.imageData);
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        // The reply goes out even if put failed, and then lacks "img". Unregistering afterwards
        // means each execute answers one event, using the last stored callback and name.
        responseCallback.onCallback(calllbackFunc, data);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
