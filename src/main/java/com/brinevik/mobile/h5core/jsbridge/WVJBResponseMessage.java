/*
 * Describes one native-to-page reply and renders it as a script call to the agreed function.
 */
package com.brinevik.mobile.h5core.jsbridge;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

public class WVJBResponseMessage implements Serializable {

    /**
     * 空数据
     */
    public static final int MESSAGE_TYPE_NULL = 0;
    /**
     * String类型的参数
     */
    public static final int MESSAGE_TYPE_STRING = 1;
    /**
     * JSON dict类型的参数
     */
    public static final int MESSAGE_TYPE_JSON = 2;

    //和js端约定的函数名
    private String functionName;
    //消息类型，定义见上边的常量
    private int responseType = MESSAGE_TYPE_NULL;
    //参数信息
    private String payload;

    public WVJBResponseMessage(String functionName) {
        this(functionName, MESSAGE_TYPE_NULL, null);
    }

    public WVJBResponseMessage(String functionName, int responseType, String payload) {
        this.functionName = functionName;
        this.responseType = responseType;
        this.payload = payload;
    }

    public String responseCommand() {
        // Stays null when the function name is empty or the type is not one of the three
        // constants; the bridge then sends nothing.
        String cmd = null;
        if (!TextUtils.isEmpty(functionName)) {
            if (responseType == MESSAGE_TYPE_NULL) {
                // A name that already ends in a parenthesis is used as written: "cb" gives cb(),
                // while "cb(1)" stays cb(1).
                cmd = functionName.endsWith(")") ? functionName : functionName + "()";
            } else if (responseType == MESSAGE_TYPE_STRING) {
                // The payload is quoted and escaped as a JS string, so hi gives cb("hi"). A null
                // payload becomes the text null, giving cb("null").
                cmd = String.format("%s(%s)", functionName, JSONObject.quote(String.valueOf(payload)));
            } else if (responseType == MESSAGE_TYPE_JSON) {
                // The payload is inserted raw: {"a":1} gives cb({"a":1}), and a null payload gives
                // cb(null).
                cmd = String.format("%s(%s)", functionName, payload);
            }
        }
        return cmd;
    }

}
