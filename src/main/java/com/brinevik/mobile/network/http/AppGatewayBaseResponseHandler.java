/*
 * Base text response handler that unwraps a gateway envelope before subclasses see the payload.
 * parsingGatewayData reads H_STATUS and H_MSG from the head object and returns the body only when
 * the status equals the success value. Otherwise it calls the subclass hooks onStatusFailure or
 * parsingDataFailure and marks the result finished. When the head carries H_UPS_SID, it records
 * that session id in APPRestClient's login, create-session or gateway slot, chosen by request path
 * and channel. Each handler times itself from construction and reports status and elapsed
 * milliseconds to an optional static analytics listener.
 */
package com.brinevik.mobile.network.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.process.IDataProcessor;

import java.net.URI;

public abstract class AppGatewayBaseResponseHandler <T> extends  TextHttpResponseHandler {


    /**
     * Result of unwrapping. bodyData starts as the raw response and is replaced by the envelope
     * body on success. finished is true once a failure has been reported.
     */
    class ParsingData  {
         public ParsingData(String bodyData) {
            this.bodyData = bodyData;
            headData = "";
            status = "";
            message = "";
            finished = false;
        }

        public String headData = "";

        public String bodyData = "";

        public String status = "";

        public String message = "";

        public boolean finished = false;
    }


    public AppGatewayBaseResponseHandler() {
        this("UTF-8");
    }

    public AppGatewayBaseResponseHandler(String charset) {
        super(charset);
        // Timing starts at construction, so the elapsed time covers everything from handler
        // creation to the report.
        startTime = System.currentTimeMillis();
    }

    /**
     * Static and shared by all handlers. APPResponseHandler.setServiceResultManager replaces it
     * for every instance.
     */
    protected static APPResponseHandler.ServiceResultManager serviceResultManager = new DefaultServiceResultManager();
    /**
     * Optional; when null, the body is used without decryption.
     */
    protected IDataProcessor dataProcessor;

    private String channel;
    /**
     * Compared with the cached login sid when a response carries H_UPS_SID.
     */
    private String sessionId;
    /**
     * 请求开始时间
     */
    private final long startTime;
    /**
     * 分析接口
     */
    private static AnalyticsPostListener analyticsListener;

    /**
     * 设置分析接口
     *
     * @param analyticsListener
     */
    public static void setAnalyticsPostListener(AnalyticsPostListener analyticsListener) {
        AppGatewayBaseResponseHandler.analyticsListener = analyticsListener;
    }

    /**
     * Does nothing without a listener. A handler created at 1000 ms that reports at 1350 ms sends
     * an elapsed time of 350.
     */
    protected void analyticsPost(String status) {


        if (analyticsListener != null) {
            URI uri = getRequestURI();
            String requestURI = uri != null ? uri.toString() : "";
            long elapsedTime = System.currentTimeMillis() - this.startTime;
            analyticsListener.onAnalytics(status, elapsedTime, requestURI);
        }
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * 处理返回信息
     *
     * @param responseData
     */
    protected synchronized AppGatewayBaseResponseHandler.ParsingData parsingGatewayData( String responseData) {

        // The method is synchronized per handler instance. The data object starts with the raw
        // body, empty status and message, and finished false.
        AppGatewayBaseResponseHandler.ParsingData data = new AppGatewayBaseResponseHandler.ParsingData(responseData);
        String status = "";
        String message = "";
        URI rUri = this.getRequestURI();

        String rUrl = "";
        if (rUri != null) {
            rUrl = rUri.getPath();
        }

        Logs.i(APPRestClient.class.getSimpleName(), String.format("[响应结果](%s) %n网关原始报文：%s", rUri.toString(), responseData));
        // 不进行网关解析的情况下直接返回
        if (!APPRestClient.getGatewayStatus()) {
            // With gateway parsing disabled, the raw response is returned untouched and subclasses
            // parse it whole.
            return data;
        }


        try {
            JsonParser headBodyParser = new JsonParser();
            JsonObject headBodyElement = headBodyParser.parse(responseData).getAsJsonObject();
            // If either envelope key is missing, nothing is changed and the raw response is
            // returned with an empty status.
            if (headBodyElement.has(APPRestClient.headKey) && headBodyElement.has(APPRestClient.bodyKey)) {

                //获得头报文和正文报文
                JsonElement headDataElement = headBodyElement.get(APPRestClient.headKey);
                JsonElement bodyDataElement = headBodyElement.get(APPRestClient.bodyKey);
                // A non-object head is stored as its string form, and the body stays the whole raw
                // response.
                if (headDataElement.isJsonObject()) {
                    JsonObject headJson = (JsonObject) headDataElement;
                    data.headData = headDataElement.toString();

                    if (headJson.has("H_STATUS")) {
                        JsonElement jStatus = headJson.get("H_STATUS");
                        // A JSON null status becomes "". An empty status never matches the success
                        // value unless that value is itself empty.
                        if (jStatus.isJsonNull()) {
                            status = "";
                        } else {
                            status = jStatus.getAsString();
                        }
                        data.status = status;

                    }
                    if (headJson.has("H_MSG")) {
                        JsonElement jMessage = headJson.get("H_MSG");
                        if (jMessage.isJsonNull()) {
                            message = "";
                        } else {
                            message = jMessage.getAsString();
                        }
                        data.message = message;
                    }

                    // Session bookkeeping runs only when the request has a non-blank path and the
                    // head carries H_UPS_SID.
                    if (!StringUtil.isBlank(rUrl) && headJson.has("H_UPS_SID")) {
                        JsonElement sessionId = headJson.get("H_UPS_SID");
                        String ups_sid = "";
                        if (sessionId.isJsonNull()) {
                            ups_sid = "";
                        } else {
                            ups_sid = sessionId.getAsString();
                        }
                        String cacheKey_sid = APPRestClient.getLoginSid(channel);
                        // When this request carried the cached login sid but the server returned a
                        // different one, that channel's stored sid is cleared.
                        if (!StringUtil.isEmpty(cacheKey_sid) && cacheKey_sid.equals(this.sessionId) && !cacheKey_sid.equals(ups_sid)) {
                            APPRestClient.clearChannelSid(channel);
                        }

                        String[] loginUrls = APPRestClient.getLoginURL();
                        boolean nofitySessionChanged = false;
                        if (loginUrls != null) {
                            // A successful response on a path that contains one of the login URLs
                            // stores the sid as the login sid. The other two slots are then
                            // skipped.
                            if (isSuccessStatus(status)) {
                                for (String url : loginUrls) {
                                    if (rUrl.contains(url)) {
                                        APPRestClient.saveLoginSid(ups_sid, channel);
                                        nofitySessionChanged = true;
                                        break;
                                    }
                                }
                            }
                        }



                        boolean putCreateSession = false;
                        if (!nofitySessionChanged) {
                            // Otherwise, including a failed login, a path that contains a
                            // create-session URL stores the sid in the create-session slot.
                            String[] createUrls = APPRestClient.getCrateSessionURL();
                            for (String url : createUrls) {
                                if (rUrl.contains(url)) {
                                    APPRestClient.saveCreateSessionSid(ups_sid, channel);
                                    putCreateSession = true;
                                    break;
                                }
                            }
                        }

                        // Any other path stores the sid as the gateway sid for the channel.
                        if (!nofitySessionChanged && !putCreateSession) {
                            APPRestClient.saveGatewaySid(ups_sid, channel);
                        }

                    }


                    // Stored handshake data is cleared before the failure is reported below,
                    // because this status is not the success value.
                    if (APPRestClient.ENCRYPTION_ALGORITHM_V2.equals(APPRestClient.getEncryptionAlgorithm())) {
                        if ("security.sercret.empty".equals(status)) {
                            // 请协商发送加密主密钥
                            // 清空握手报文信息
                            HandshakeManager.clearHandshakeInfo();
                        }
                    }

                    if (status.equals(serviceResultManager.getSuccessStatus())) {// 请求成功
                        // An object body is re-serialized to JSON text; a primitive body is taken
                        // as its string value, for example a string the data processor later
                        // decrypts.
                        data.bodyData = bodyDataElement.isJsonObject() ? bodyDataElement.toString() : bodyDataElement.getAsString();
                        return data;
                    }else{
                        // finished is set whatever the hook returns, so a failure status never
                        // goes on to body parsing.
                        data.finished = true;
                        if(onStatusFailure(status,message)){
                            data.finished = true;
                        }
                    }
                } else {
                    // getAsString works only on a primitive or a one-element array; anything else
                    // throws and ends up in the -801 branches.
                    data.headData = headDataElement.getAsString();

                }
            }
        } catch (OnSuccessException e) {
            // Rethrown as IllegalArgumentException rather than reported as a -801 parse failure.
            throw new IllegalArgumentException(e);
        } catch (JsonSyntaxException exception) {
            // Malformed JSON, a non-object response and any other error all report -801 through
            // the subclass. finished is set when the hook returns true.
            if (parsingDataFailure(-801)) {
                data.finished = true;
            }
        } catch (IllegalStateException exception) {
            if (parsingDataFailure(-801)) {
                data.finished = true;
            }
        } catch (Exception exception) {
            if (parsingDataFailure(-801)) {
                data.finished = true;
            }
        }
        return data;
    }

    protected abstract boolean parsingDataFailure(int code);

    protected abstract boolean onStatusFailure(String status, String message);

    /**
     * Null-safe success check used only for storing the login sid. Unlike the final status check,
     * it tolerates a null manager or success value.
     */
    private boolean isSuccessStatus(String status){
        if(serviceResultManager != null){
            if(null != serviceResultManager.getSuccessStatus()){
                return serviceResultManager.getSuccessStatus().equals(status);
            }

        }
        return false;
    }

    /**
     * Returns this so it can be chained. The channel selects which session-id slots APPRestClient
     * reads and writes.
     */
    public AppGatewayBaseResponseHandler setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Must be set before the response arrives; the body is decrypted only if a processor is
     * present then.
     */
    public void setDataProcessor(IDataProcessor dataProcessor) {
        this.dataProcessor = dataProcessor;
    }
    /**
     * 网络请求分析接口
     */
    public interface AnalyticsPostListener {
        /**
         * 请求结束回调
         *
         * @param status     状态码
         * @param elapsed    耗时
         * @param requestURI URI
         */
        public void onAnalytics(String status, long elapsed, String requestURI);
    }



}
