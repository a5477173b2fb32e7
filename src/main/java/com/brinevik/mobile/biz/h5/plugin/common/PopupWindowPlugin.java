/*
 * Shows a choice dialog built from the page's list of items and, when the user picks one, calls
 * back the function name attached to that item. The params are a JSON array of objects, each with
 * a "name" label and a "func" callback name.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.operatedialog.OperatorDialog;
import com.brinevik.mobile.ytui.widget.operatedialog.WebOperatorVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名为:PopupWindowPlugin
 */

//显示popupWindow
public class PopupWindowPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "showPopupWindow";

    public PopupWindowPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            List<WebOperatorVo> list = new ArrayList<>();
            // An empty array still builds the dialog, with an empty list.
            JSONArray jsonArray = new JSONArray(params);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws when "name" or "func" is missing, so one bad item aborts the
                // whole call and no dialog appears.
                String name = jsonObject.getString("name");
                String func = jsonObject.getString("func");
                list.add(new WebOperatorVo(name, func));
            }
            new OperatorDialog<>(activity, list, new OperatorDialog.OperatorListener<WebOperatorVo>() {
                @Override
                public void onSelectOperator(WebOperatorVo vo) {
                    // The reply carries only the chosen item's func name, with no data.
                    responseCallback.onCallback(vo.getFunc());
                }

                // Cancelling sends nothing back to the page.
                @Override
                public void onCancel() {

                }
            }).showDialog();
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }

    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
