/*
 * Holds a parsed server reply in one of two shapes: a header/body pair of JSON objects, or a dfp
 * string with an exp number and an optional UDID. parseResponse builds the first shape from an
 * envelope whose rsp_header and rsp_body entries hold JSON text, and parseUdResult builds the
 * second. Each getter returns null or zero for fields that its instance's shape does not set.
 */
package cn.com.dorrario.dfp.android.obj;

import cn.com.dorrario.dfp.android.utilities.BSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpResult {
    private JSONObject header;
    private JSONObject body;
    private String dfp;
    private long exp;
    private String udid;

    public DfpResult(String dfp, long exp) {
        this.dfp = dfp;
        this.exp = exp;
    }

    public DfpResult(String dfp, long exp, String udid) {
        this.dfp = dfp;
        this.exp = exp;
        this.udid = udid;
    }

    public DfpResult(JSONObject head,JSONObject body){
        this.header = head;
        this.body = body;
    }

    /**
     * Both keys are read before either is parsed, so a missing rsp_body also leaves header null.
     * Any JSONException is only printed, and a DfpResult is always returned, possibly with both
     * parts null.
     */
    public static DfpResult parseResponse(JSONObject src){
        JSONObject header = null;
        JSONObject body = null;
        try{
            String headString = src.getString("rsp_header");
            BSLog.d(headString);

            String bodyString = src.getString("rsp_body");
            BSLog.d(bodyString);

            // An empty text for a part leaves that part null instead of failing the parse.
            if (null != headString && !headString.equals("")){
                header = new JSONObject(headString);
            }
            if (null != bodyString && !bodyString.equals("")) {
                body = new JSONObject(bodyString);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return new DfpResult(header,body);
    }

    /**
     * dfp and exp are required, and a missing key returns null. exp is read as text and parsed as
     * a long, so a non-numeric exp throws NumberFormatException to the caller.
     */
    public static DfpResult parseUdResult(JSONObject jsonObject) {
        try {
            String dfpStr = jsonObject.getString("dfp");
            String expStr = jsonObject.getString("exp");
            if (jsonObject.has("UDID")) {
                String udid = jsonObject.getString("UDID");
                // An empty UDID is treated like an absent one, which leaves udid null.
                if (udid != null && !udid.isEmpty()) {
                    return new DfpResult(dfpStr, Long.parseLong(expStr), udid);
                }else {
                    return new DfpResult(dfpStr, Long.parseLong(expStr));
                }
            } else {
                return new DfpResult(dfpStr, Long.parseLong(expStr));
            }
        } catch (JSONException e) {
            BSLog.e("JSON_TO_UD Catch JSONException");
            return null;
        }
    }


    public String getDfp() {
        return dfp;
    }

    public long getExp() {
        return exp;
    }

    public String getUdid() {
        return udid;
    }

    public JSONObject getBody(){return body;}

    public JSONObject getHeader(){return header;}
}
