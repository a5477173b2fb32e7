/*
 * Shows a native alert dialog for a web page and reports which button was pressed. execute parses
 * the title, message, button texts and callback names from the JSON parameters. It then configures
 * one dialog, which the instance creates on first use and reuses for later calls. Pressing a
 * button dismisses the dialog; if the page named a callback for that button, the name is passed to
 * the bridge's response callback.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗 插件
 */
public class AlertInfoPlugin extends YTBasePlugin {


    private final String PLUGIN_NAME = "alertinfo";


    public AlertInfoPlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }

    /**
     * Created lazily on the first execute and kept for the plugin's lifetime, so each call
     * overwrites the previous call's title, message and buttons.
     */
    private YTAlertDialog alertDialog;

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.optString("type");
            String title = jsonObject.optString("title");
            String msg = jsonObject.optString("msg");
            String okText = jsonObject.optString("ok_text");
            // optString returns an empty string for a missing key, so an absent ok_func means the
            // OK button only closes the dialog.
            final String strOkFunc = jsonObject.optString("ok_func");

            if (alertDialog == null){
                alertDialog = new YTAlertDialog(activity);
            }
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (!StringUtil.isEmpty(strOkFunc)) {
                            responseCallback.onCallback(strOkFunc);
                        }
                    } catch (Exception e) {
                        Logs.e("Exception", e.getMessage(), e);
                    }
                }
            });

            // Only a type of exactly CONFIRM (case-sensitive) gets a second button; any other or
            // missing type shows a single OK button.
            if ("CONFIRM".equals(type)) {
                String cancelText = jsonObject.optString("cancel_text");
                final String strCancelFunc = jsonObject.optString("cancel_func");
                alertDialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            if (!StringUtil.isEmpty(strCancelFunc)) {
                                responseCallback.onCallback(strCancelFunc);
                            }
                        } catch (Exception e) {
                            Logs.e("Exception", e.getMessage(), e);
                        }
                    }
                });
            }else{
                // Clears the negative button that the reused dialog may still carry from an
                // earlier CONFIRM call.
                alertDialog.setNegativeButton(null,null);
            }
            // Back presses and outside touches don't close the dialog, so it closes only through
            // one of its buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (JSONException e) {
            // Malformed JSON is logged and no dialog is shown.
            Logs.e("Exception", e.getMessage(), e);
        }
    }


    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

}
