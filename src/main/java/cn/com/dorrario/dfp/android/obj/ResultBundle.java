/*
 * Carries one request/response exchange: the request and response JSON given to the constructor,
 * plus descriptive strings and a query string set afterwards. parseParams turns that query string
 * into a key/value map. The caller may store that map back through setParams; parseParams does not
 * do this itself.
 */
package cn.com.dorrario.dfp.android.obj;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultBundle {
    private String type;
    private String name;
    private String code;
    private String desc;
    private String queryString;
    private JSONObject requestJson;
    private JSONObject responseJson;
    private Map<String,String> params;


    public ResultBundle() {

    }


    public ResultBundle(JSONObject params, JSONObject result) {

        this.requestJson = params;
        this.responseJson = result;
    }

    /**
     * Splits on & and then on =, keeping only pairs with exactly one = and a non-empty value. For
     * "a=1&b=&c=2=3" only a=1 survives, because "b=" splits into one part and "c=2=3" into three.
     * A repeated key keeps its last value.
     */
    public static Map<String, String> parseParams(ResultBundle resultBundle) {
        if (resultBundle == null) {
            return null;
        }
        String queryString = resultBundle.getQueryString();
        Map<String, String> params = new HashMap<String, String>();

        String[] sp = queryString.split("&");
        for (int i = 0; i < sp.length; i++) {
            String[] values = sp[i].split("=");
            if (values.length == 2 && values[1] != null && !values[1].isEmpty()) {
                params.put(values[0], values[1]);
            }
        }
        Log.d("ddd",params.toString());
        return params;
    }


    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String,String> getParams() { return this.params;}

    public void setName(String name) { this.name = name; }

    public String getName() {
        return this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return this.queryString;
    }


    public JSONObject getRequestJson() {
        return requestJson;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    /**
     * Returns the same object as getResponseJson.
     */
    public JSONObject getResponseJsonValue() {
        return responseJson;
    }

}
