/*
 * Marks the welcome flag as seen by writing "YES" under the shared-preference key "TAG", the key
 * that GetWelcomeViewFlagH5Plugin reads.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

/**
 * 描述：标记不是第一次进入App的flag
 * 类名为:SetWelcomeViewFlagH5Plugin
 */
public class SetWelcomeViewFlagH5Plugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "setWelcomeViewFlag";

    public SetWelcomeViewFlagH5Plugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback jsCallback) {
        // The params are ignored and no reply goes to the page; repeat calls just write the same
        // value again.
        SharedPreferenceUtil.setInfoToShared("TAG", "YES");
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
