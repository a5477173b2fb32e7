/*
 * Unwraps gateway-format JSON responses for a text HTTP handler. When gateway mode is on,
 * parsingGatewayData reads status, message and session id from the head object and stores that id
 * through APPRestIpv6Client as a login, session or gateway sid, chosen by the request path. On
 * success it replaces the raw content with the body. Non-success statuses go to the subclass's
 * onStatusFailure and parse errors to parsingDataFailure, and result.failed records that the
 * subclass was notified. A shared static listener receives a state code, the time elapsed since
 * construction and the request URL through analyticsPost. Channel and last session id should be
 * set before the response is parsed, because the sid logic reads both.
 */
package com.brinevik.mbank.sdk.ipv6test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.http.OnSuccessException;

import java.net.URI;

public abstract class AppGatewayBaseResponseHandler<T> extends TextHttpResponseHandler {

    /**
     * Construction time in ms. analyticsPost subtracts it from the current time, so the reported
     * cost covers the handler's whole lifetime up to the call, not only the network round trip.
     */
    private final long createdTime;

    /**
     * Static, so one listener is shared by every handler instance; while it is null, analyticsPost
     * does nothing.
     */
    private static AnalyticsPostListener analyticsListener;

    protected String randomKey = null;

    private String channel;// 跟请求的通道一致

    /**
     * Session id that was current when the request went out. It is compared with the stored login
     * sid to tell whether the server has since issued a different session.
     */
    private  String lastSessionId;

    /**
     * Static and shared by all handlers; its getSuccessStatus value, "1" with the default manager,
     * decides which H_STATUS counts as success.
     */
    protected static APPIpv6ResponseHandler.ServiceResultManager serviceResultManager = new DefaultServiceResultManager();



    public AppGatewayBaseResponseHandler(String charSet) {
        super(charSet);
        createdTime = System.currentTimeMillis();
    }

    public AppGatewayBaseResponseHandler() {
        // Delegates to the charset constructor, so createdTime is set on this path too.
        this("UTF-8");
    }

    /**
     * 设置本次请求的通道
     */
    public AppGatewayBaseResponseHandler setChannel(String channel) {
        this.channel = channel;
        // Returns this so the call can be chained while setting up a request.
        return this;
    }

    void setLastSessionId(String sid) {
        // While this stays null, the equals test against the stored login sid in
        // parsingGatewayData is false, so no sid is ever cleared.
        this.lastSessionId = sid;
    }

    /**
     * 请求的通道
     */
    public String getChannel() {
        return channel;
    }
    /**
     * post埋点情报
     */
    protected void analyticsPost(final String stateCode) {
        if (analyticsListener != null) {
            URI requestUri = getRequestURI();
            // A missing request URI still fires the callback, with an empty URL.
            String url = requestUri != null ? requestUri.toString() : "";
            analyticsListener.onAnalytics(stateCode, System.currentTimeMillis()
                    - createdTime, url);
        }
    }

    public static void setAnalyticsPostListener(AnalyticsPostListener listener) {
        analyticsListener = listener;
    }

    public interface AnalyticsPostListener {
        public void onAnalytics(String stateCode, long costTime, String url);
    }


    /**
     * 设置随机数
     */
    public void changeRandomKey(String randomKey) {
        this.randomKey = randomKey;
    }


    /**
     * Holds the outcome of one parse. content starts as the raw response text and is replaced by
     * the body only on success; status and message stay empty when the head lacks them.
     */
    class ParsingData {

        String content = "";// 解析返回值
        String status = "";// 接口成功标记
        String message = "";// 业务操作信息
        boolean failed;// 返回值是否已通知子类中的onFailure响应


        public ParsingData(String content) {
            this.content = content;
            this.status = "";
            this.message = "";
            this.failed = false;
        }
    }

    /**
     * 处理返回结果
     *
     * @return 解析后的
     */
    protected synchronized ParsingData parsingGatewayData(String content) {
        // Every exit returns this object. When gateway mode is off, or the JSON lacks the head or
        // body key, it comes back with the raw content, empty status and failed false.
        ParsingData result = new ParsingData(content);

        String status = "";
        String message = "";
        URI url = getRequestURI();
        String path = "";
        if (url != null) {
            path = url.getPath();
        }
        // path stays empty when there is no request URI, and an empty path later skips all sid
        // handling.
        Logs.d("APPRestIpv6Client", "接口返回:"+ path+ "\n" +content);
        // 只进行网关解包
        if (APPRestIpv6Client.getGatewayStatus()) {
            try {
                // Malformed text throws JsonSyntaxException, and a top level that is not an object
                // throws IllegalStateException; both are caught below and reported as
                // parsingDataFailure(-801).
                JsonObject gatewayJson = new JsonParser().parse(content).getAsJsonObject();
                // 不存在H和B直接返回
                if (!gatewayJson.has(APPRestIpv6Client.headKey)
                        || !gatewayJson.has(APPRestIpv6Client.bodyKey)) {
                    return result;
                }
                JsonElement headJson = gatewayJson.get(APPRestIpv6Client.headKey);
                JsonElement bodyJson = gatewayJson.get(APPRestIpv6Client.bodyKey);
                // If the head is not an object, nothing is read and the raw content is returned
                // with failed false, even though a body key exists.
                if (headJson.isJsonObject()) {
                    // 读取响应状态
                    JsonObject headObject = (JsonObject) headJson;
                    if (headObject.has("H_STATUS")) {
                        JsonElement statusJson = headObject.get("H_STATUS");
                        // A JSON null becomes an empty string, so the later equals calls never
                        // receive null.
                        if (statusJson.isJsonNull()) {
                            status = "";
                        } else {
                            status = statusJson.getAsString();
                        }
                        result.status = status;
                    }
                    // 读取响应消息
                    if (headObject.has("H_MSG")) {
                        JsonElement messageJson = headObject.get("H_MSG");
                        if (messageJson.isJsonNull()) {
                            message = "";
                        } else {
                            message = messageJson.getAsString();
                        }
                        result.message = message;
                    }
                    // sid保存 此处只是使用sesseon也就是 只保存接口返回的sid不是替换sid
                    if (!StringUtil.isBlank(path) && headObject.has("H_UPS_SID")) {
                        JsonElement sidJson = headObject.get("H_UPS_SID");
                        String upssid = null;
                        if (sidJson.isJsonNull()) {
                            upssid = "";
                        } else {
                            upssid = sidJson.getAsString();
                        }
                        String  mySessionId = APPRestIpv6Client.getLoginSid(channel);
                        //判断是不是由其他地方登录了  ,具体的登录了
                        if(!StringUtil.isEmpty(mySessionId)
                                && mySessionId.equals(lastSessionId)
                                && !mySessionId.equals(upssid)){
                            //清除缓存的sessid
                            APPRestIpv6Client.clearSid(channel);
                        }
                        //保存登录的sid
                        // 判断是否是login接口
                        boolean isLogin = false;
                        String[] loginUrls = APPRestIpv6Client.getLoginURL();
                        // The login sid is stored only on a success status. A login path with a
                        // failed status falls through to the session check and then to the gateway
                        // sid.
                        if (loginUrls != null && isSuccessStatus(status)) {
                            for (String login : loginUrls) {
                                // Matching is by substring, and the first matching entry wins.
                                if (path.contains(login)) {
                                    APPRestIpv6Client.setLoginSid(upssid, channel);
                                    isLogin = true;
                                    break;
                                }
                            }
                        }
                        // 保存session sid
                        boolean isSession = false;
                        // Session URLs are checked only when no login URL matched.
                        if (!isLogin) {
                            // 判断是否是createSession接口
                            String[] sessionUrls = APPRestIpv6Client
                                    .getCrateSessionURL();
                            for (String session : sessionUrls) {
                                if (path.contains(session)) {
                                    APPRestIpv6Client.setSessionSid(
                                            upssid, channel);
                                    isSession = true;
                                    break;
                                }
                            }
                        }
                        // 保存网关 sid
                        if (!isLogin && !isSession) {
                            APPRestIpv6Client
                                    .setGatewaySid(upssid, channel);
                        }
                    }
                    // 处理SM_V2握手信息有关的错误状态
                    String cryMode = APPRestIpv6Client.getEncryptionAlgorithm();
                    // Under SM_V2 this status empties the stored token and key, so
                    // HandshakeManager.isShouldHandshake returns true and a new handshake is
                    // required. Parsing then continues to the status check below.
                    if ("SM_V2".equals(cryMode)
                            && "security.sercret.empty".equals(status)) {
                        HandshakeManager.clearHandshake();
                    }
                    // 接口请求失败
                    if (!status.equals(serviceResultManager.getSuccessStatus())) {
                        result.failed = true;
                        if (onStatusFailure(status, message)) {
                            result.failed = true;
                        }
                        return result;
                    }
                    // 成功响应，设置业务内容
                    if (bodyJson.isJsonObject()) {
                        content = bodyJson.toString();
                    } else {
                        content = bodyJson.getAsString();
                    }
                    result.content = content;
                }
            } catch (OnSuccessException e) {
                // Wrapped and rethrown so that it reaches the caller, rather than being reported
                // through parsingDataFailure like the other exceptions.
                throw new IllegalArgumentException(e);
            } catch (JsonSyntaxException e) {
                // Here failed is set only when parsingDataFailure returns true; on the
                // status-failure path it is always set.
                if (parsingDataFailure(-801)) {
                    result.failed = true;
                }
            } catch (IllegalStateException e){
                if (parsingDataFailure(-801)) {
                    result.failed = true;
                }
            } catch (Exception e) {
                if (parsingDataFailure(-801)) {
                    result.failed = true;
                }
            }
        }
        return result;
    }

    /**
     * 判断接口状态是否成功
     */
    private boolean isSuccessStatus(String status) {
        // With no manager or no success status, no status counts as success, so login sids are
        // never stored.
        if (serviceResultManager == null || serviceResultManager.getSuccessStatus() == null) {
            return false;
        }
        return serviceResultManager.getSuccessStatus().equals(status);
    }

    /**
     * 网关包H_STATUS为不为成功的通知
     */
    protected abstract boolean onStatusFailure(String status, String message);

    /**
     * 数据结果解析错误通知
     */
    protected abstract boolean parsingDataFailure(int code);

}
