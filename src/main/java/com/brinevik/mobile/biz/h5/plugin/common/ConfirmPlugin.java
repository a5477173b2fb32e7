/*
 * Shows a native two-button confirm dialog for a web page. execute reads the title, message, OK
 * and cancel texts and the two callback names from the JSON parameters. It configures a dialog
 * that is created on first use and reused afterwards, then shows it. Either button dismisses the
 * dialog and, if the page named a callback for it, hands that name to the bridge's response
 * callback; an empty name means the button only closes the dialog.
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
public class ConfirmPlugin extends YTBasePlugin {


    private final String PLUGIN_NAME = "confirm";


    public ConfirmPlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }

    /**
     * Kept across calls; each execute overwrites all of its texts and both listeners before
     * showing it.
     */
    private YTAlertDialog alertDialog;

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String title = jsonObject.optString("title");
            String msg = jsonObject.optString("msg");
            String okText = jsonObject.optString("ok_text");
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

            // Unlike the alert plugin's single-button mode, the cancel button is always set here,
            // even with an empty label when cancel_text is absent.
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
            // Not cancelable, so only the two buttons close it.
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (JSONException e) {
            // Malformed JSON is logged and nothing is shown.
            Logs.e("Exception", e.getMessage(), e);
        }
    }


    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

}
