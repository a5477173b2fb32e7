/*
 * A message queued by the page for native code: a handler name plus a data string. Messages are
 * decoded in bulk from the JSON array the page returns, and each can be re-encoded as a single
 * JSON object.
 */
package com.brinevik.mobile.h5core.jsbridge;

import com.brinevik.mobile.component.logging.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WVJBMessage implements Serializable {

    private String handlerName;
    private String data;

    public static List<WVJBMessage> deserializeMessageJSON(String messageJSON) {
        List<WVJBMessage> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(messageJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                WVJBMessage msg = new WVJBMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Missing keys become null, and getString turns non-string values, such as a
                // nested object, into their JSON text.
                msg.setHandlerName(jsonObject.has("handlerName") ? jsonObject.getString("handlerName") : null);
                msg.setData(jsonObject.has("data") ? jsonObject.getString("data") : null);
                list.add(msg);
            }
        } catch (JSONException e) {
            // A malformed array or a non-object element stops parsing. Messages decoded before it
            // are still returned, and the list is never null.
            Logs.e("Exception", e.getMessage(), e);
        }
        return list;
    }

    public String getData() {
        return data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public String serializeMessage() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset fields are left out of the
            // output.
            object.put("data", this.getData());
            object.put("handlerName", this.getHandlerName());
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
            return null;
        }
        return object.toString();
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

}
