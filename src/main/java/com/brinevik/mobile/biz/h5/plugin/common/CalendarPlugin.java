/*
 * Bridge plugin for a date picker request from a web page. execute parses the JSON parameters;
 * when a format key is present, it replaces the shared calendarFormat with a SimpleDateFormat
 * built from that pattern. The format text is then tested for an hour-and-minute part. When a
 * picker dialog that dismissListener is attached to closes, the listener runs a page-side script
 * to hide the keyboard for the input stored in inputId.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.datapicker.YTDatePicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTYearPicker;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历选取控件
 */
public class CalendarPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "datePicker";
    /**
     * Default pattern, kept until a request supplies its own format; a later request without
     * format keeps the last one set.
     */
    SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd");
    private YTDatePicker timePickerDialog;
    private YTYearPicker datePickerDialog;

    public CalendarPlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);

    }

    private String inputId;

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String format = "";
            if (jsonObject.has("format")) {
                format = jsonObject.getString("format");
                calendarFormat = new SimpleDateFormat(format);
            }

            if (format.contains("HH:mm")) {

            }

        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }

    }

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // For inputId "birth" the script is _hideKeyboard('birth').
            String js = "_hideKeyboard('" + inputId + "')";
            bridge.evaluateJavascript(js);

        }
    };


    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

}
