/*
 * Turns a JSON request from the page into a native two-button alert dialog. execute reads the
 * title, message, button labels, button styling, a clickable-text array and the callback names
 * into fields, and showAlert then passes them to a MyJumpAlertDialog.Builder. The callback is kept
 * in a field because the button listeners run later and answer through it with the sure or cancel
 * name. A request that is not valid JSON is only logged, so no dialog appears and the callback is
 * never called.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import com.brinevik.mobile.biz.h5.plugin.view.MyJumpAlertDialog;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowJumpAlertPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "showClickAlert";

    private MyJumpAlertDialog.Builder builder;

    /**
     * Held across calls because the dialog's button listeners run after execute has returned.
     */
    private WVJBResponseCallback wvjbResponseCallback;

    private String title;

    private String message;

    private String sureTitle;

    private String cancelTitle;

    private String buttonColor;

    private float ButtonFontSize;

    private String sureFunc;

    private String cancelFunc;

    private JSONArray jumpMessage;

    private String textCallBack;

    private String titleColor;

    private String messageColor;

    private float TitleFontSize;

    private float MessageFontSize;

    public ShowJumpAlertPlugin(Activity context,
            WebViewJavascriptBridgeClient client) {
        super(context, client);
    }

    // String ${Title}, String ${Message}, String
    // ${SureTitle}, String ${CancelTitle}, String ${SureFunc}, String
    // ${CancelFunc}
    @Override
    public void execute(String jsonData, WVJBResponseCallback callback) {
        // Stored before parsing, so even a request that fails to parse replaces the callback of
        // the previous call.
        this.wvjbResponseCallback = callback;
        try {
            JSONObject jsonRequest = new JSONObject(jsonData);
            // optString yields an empty string for any missing key, so absent labels or names
            // reach the builder as empty text rather than null.
            title = jsonRequest.optString("Title");
            message = jsonRequest.optString("Message");
            sureTitle = jsonRequest.optString("SureTitle");
            cancelTitle = jsonRequest.optString("CancelTitle");
            buttonColor = jsonRequest.optString("ButtonColor");
            // optInt gives 0 when the key is missing and drops any fraction, so 16.5 becomes
            // 16.0f.
            ButtonFontSize = Float.valueOf(jsonRequest.optInt("ButtonFontSize"));
            sureFunc = jsonRequest.optString("SureFunc");
            cancelFunc = jsonRequest.optString("CancelFunc");
            // Null when the key is absent or is not an array.
            jumpMessage = jsonRequest.optJSONArray("ClickTextArray");
            textCallBack = jsonRequest.optString("TextCallBack");
            showAlert();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示alert框
     */
    private void showAlert() {
        builder = new MyJumpAlertDialog.Builder(
                activity, wvjbResponseCallback);
        builder.setTitle(title).setMessage(message).setColor(buttonColor).setSize(ButtonFontSize).setJumpMessage(jumpMessage).setJumpFunc(textCallBack);
        builder.setGravity(Gravity.CENTER);
        builder.setPositiveButton(sureTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

        MyJumpAlertDialog customUrlAlert = builder.create();
        // Touches outside the dialog do not close it, so it is closed through a button, and each
        // button reports its name before dismissing.
        customUrlAlert.setCanceledOnTouchOutside(false);
        customUrlAlert.show();
    }




    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
