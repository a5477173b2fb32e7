/*
 * Collects request params in insertion order and renders them as a JSON object or a URL-encoded
 * form string, along with the matching content type. A static listener seeds each map-based
 * instance with common params at construction. The raw-JSON constructor skips that listener, and
 * its text overrides anything added later with put.
 */
package com.brinevik.mobile.network.param;

import com.brinevik.mobile.component.logging.Logs;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request params: type 0 is a JSON body, type 1 a form (query) string; a JSON text given as is is
 * sent unchanged.
 */
public class YTBaseRequestParams implements YTRequestParams {

    public static final int TYPE_JSON = 0;
    public static final int TYPE_FORM = 1;

    /**
     * Gives the common params a new request starts with.
     */
    public interface OnParamsInitListener {
        Map<String, Object> onAddCommonParams();
    }

    /**
     * Shared by all instances and read only in the map constructor, so it must be set before
     * requests are built.
     */
    private static OnParamsInitListener paramsInitListener;

    private final int type;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String json;

    public YTBaseRequestParams(int type) {
        this.type = type;
        if (paramsInitListener != null) {
            Map<String, Object> common = paramsInitListener.onAddCommonParams();
            if (common != null) {
                // Common params go in first. A later put with the same key replaces the value but
                // keeps its position in the map.
                params.putAll(common);
            }
        }
    }

    public YTBaseRequestParams(String json) {
        this.type = TYPE_JSON;
        this.json = json;
    }

    public static void setParamsInitListener(OnParamsInitListener listener) {
        paramsInitListener = listener;
    }

    public static OnParamsInitListener getParamsInitListener() {
        return paramsInitListener;
    }

    @Override
    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String getParamsString() {
        if (json != null) {
            return json;
        }
        if (type == TYPE_FORM) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    Object v = e.getValue();
                    // For example, a="x y" and b=null give "a=x+y&b=", because URLEncoder writes a
                    // space as "+" and a null value becomes empty.
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(v == null ? "" : URLEncoder.encode(String.valueOf(v), "UTF-8"));
                }
            } catch (Exception e) {
                // On an encoding failure, the pairs built so far are still returned.
                Logs.e("YTBaseRequestParams", e.getMessage(), e);
            }
            return sb.toString();
        }
        return new JSONObject(params).toString();
    }

    @Override
    public String getContentType() {
        // A raw-JSON instance is TYPE_JSON, so it reports application/json.
        return type == TYPE_FORM ? "application/x-www-form-urlencoded" : "application/json";
    }
}
