/*
 * Shows a two-button alert described by the page and calls back the function name bound to
 * whichever button is pressed. execute copies the params into fields, and showAlert then builds a
 * fresh dialog from them. The fields therefore carry state between the two methods and are
 * overwritten by each call.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import com.brinevik.mobile.biz.h5.plugin.view.MyAlertDialog;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  信息弹框显示动作
 * 类名为:ShowAlertPlugin
 */
public class ShowAlertPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "showAlert";
    private String title;//标题

    private String message;//信息
    private String buttonColor;//按钮颜色
    private float ButtonFontSize;//按钮字体大小
    private String cancelTitle;//取消按钮标题
    private float MessageFontSize;//消息字体大小
    private String sureFunc;//确定事件
    private String sureTitle;//确定按钮标题
    private WVJBResponseCallback wvjbResponseCallback;
    private String cancelFunc;//取消方法
    private String titleColor;//标题颜色
    private String messageColor;//消息字体颜色
    private float TitleFontSize;
    private MyAlertDialog.Builder builder;

    public ShowAlertPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback wvjbResponseCallback) {
        this.wvjbResponseCallback = wvjbResponseCallback;
        try {
            JSONObject dataObject = new JSONObject(params);
            title = dataObject.optString("Title");
            message = dataObject.optString("Message");
            sureTitle = dataObject.optString("SureTitle");
            cancelTitle = dataObject.optString("CancelTitle");
            buttonColor = dataObject.optString("ButtonColor");
            // optInt gives 0 when the key is missing or not numeric and truncates decimals; for
            // example, 16.5 becomes 16 and then 16.0f.
            ButtonFontSize = Float.valueOf(dataObject.optInt("ButtonFontSize"));
            sureFunc = dataObject.optString("SureFunc");
            cancelFunc = dataObject.optString("CancelFunc");
            showAlert();
        } catch (JSONException e) {
            // Invalid params JSON is printed and no dialog is shown.
            e.printStackTrace();
        }

    }

    /**
     * 描述：  展示弹窗
     */
    private void showAlert() {
        builder = new MyAlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message).setColor(buttonColor).setSize(ButtonFontSize);
        builder.setGravity(Gravity.CENTER);
        // The click listeners read sureFunc, cancelFunc and wvjbResponseCallback when pressed, not
        // when built, so a later execute changes what a dialog still on screen sends back.
        builder.setPositiveButton(sureTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reply carries only the function name, with no data, and the dialog is
                // dismissed after the page is called.
                wvjbResponseCallback.onCallback(sureFunc);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                wvjbResponseCallback.onCallback(cancelFunc);
                dialog.dismiss();
            }
        });
        MyAlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it, so an outside tap cannot dismiss it without
        // a reply.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
