/*
 * Builds a JSON object with "errCode" and "errMsg" fields; a JSONException is only logged, and the
 * possibly partial object is still returned.
 */
package com.brinevik.mbank.sdk.util;

import com.brinevik.mobile.component.logging.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeErr {

    public static JSONObject getErrObj(String errCode, String errMsg){
        JSONObject errObj = new JSONObject();
        try {
            errObj.put("errCode", errCode);
            errObj.put("errMsg", errMsg);
        } catch (JSONException e) {
          Logs.e("JsBridgeErr",e.getMessage());
        }
        return errObj;
    }
}
