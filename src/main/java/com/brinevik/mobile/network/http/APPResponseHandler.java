/*
 * Turns an HTTP response into a typed result reported through the abstract onSuccess and
 * onFailure. The base class first unwraps the gateway envelope, and an optional data processor
 * then decrypts the body. Status and message are read from the body using keys supplied by the
 * shared ServiceResultManager. On success the callback gets either a Gson-parsed dataClass
 * instance or null in raw mode; transport errors and bad data become negative codes such as -800,
 * -801, -803, -900 and -901. Statuses "005" and "009" are also posted to EventBus as a RespEvent.
 */
package com.brinevik.mobile.network.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brinevik.http.HttpResponseException;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.event.RespEvent;
import com.brinevik.mobile.network.process.IDataProcessor;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;

/**
 * 接口响应处理类，将响应结果解析为指定类型
 *
 * @param <T> 结果数据类型
 */
public abstract  class APPResponseHandler<T> extends AppGatewayBaseResponseHandler {

    /**
     * Supplies the JSON key names and the success value. One instance is installed for all
     * handlers through setServiceResultManager.
     */
    public interface ServiceResultManager {
        /**
         * 获得状态码的关键字
         */
        String getStatusKey();

        /**
         * 获得信息说明的关键字
         */
        String getMessgaeKey();

        /**
         * 获得响应结果的关键字
         */
        String getResultKey();

        /**
         * 获得成功状态标识
         */
        String getSuccessStatus();


    }

    /**
     * When true, no dataClass exists and success is reported as onSuccess(null) without reading
     * the result. The dataClass constructors set it to false.
     */
    private boolean rawResult = true;

    public APPResponseHandler() {
        super();
        rawResult = true;
    }

    public APPResponseHandler(String charset) {
        super();
        rawResult = true;
    }

    public APPResponseHandler(Class<T> dataClass) {
        this(dataClass, "UTF-8", null);
    }

    public APPResponseHandler(Class<T> dataClass, String submitcontent) {
        this(dataClass, "UTF-8", submitcontent);
    }

    /**
     * Typed mode: on success the result is parsed into dataClass with Gson.
     */
    public APPResponseHandler(Class<T> dataClass, String charset, String submitcontent) {
        super(charset);
        this.dataClass = dataClass;
        rawResult = false;
    }

    /**
     * Stays null in raw mode.
     */
    private Class<T> dataClass;
    /**
     * Set to the unwrapped, decrypted body just before JSON parsing. It stays null when failure is
     * reported earlier.
     */
    private String responseString = null;
    /**
     * The gateway head object as JSON text, or "" when gateway parsing is off or the envelope is
     * missing.
     */
    private String responseHeadString = null;

    /**
     * Converts the numeric code to the string errorCode and looks up its message through
     * APPResponseError.getCustomErrorMsg.
     */
    private void notifyFailure(int statusCode) {
        onFailure(String.valueOf(statusCode),APPResponseError.getCustomErrorMsg(statusCode));
    }

    /**
     * Wraps any exception thrown by the subclass callback in OnSuccessException. The outer
     * catch-all therefore does not turn a failing callback into a -801 failure; it is rethrown as
     * IllegalArgumentException instead.
     */
    private void notifySuccess(T t) {
        try {
            onSuccess(t);
        } catch (Exception e) {
            throw new OnSuccessException(e);
        }
    }

    /**
     * 返回成功数据
     *
     * @param responseData
     */
    public abstract void onSuccess(T responseData);

    /**
     * 返回失败结果
     *
     * @param errorCode
     * @param message
     */
    public abstract void onFailure(String errorCode, String message);


    /**
     * 事件分发
     *
     * @param status
     * @param message
     */
    private void dispatchStatusEvent(String status, String message) {
        // Only these two statuses are broadcast. All other statuses reach the callback only.
        if ("005".equals(status) || "009".equals(status)) {
            EventBus.getDefault().post(new RespEvent(status, message));
        }
    }

    /**
     * Replaces the static field read by every handler, including ones already created.
     */
    public static void setServiceResultManager(ServiceResultManager manager) {
        AppGatewayBaseResponseHandler.serviceResultManager = manager;
    }

    public String getResponseHeadString() {
        return responseHeadString;
    }

    public String getResponseString() {
        return responseString;
    }

    /**
     * Maps transport failures to a single code, reports it to analytics and then to onFailure.
     */
    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
        Logs.i(APPRestClient.class.getSimpleName(), String.format("[响应结果](%s) 服务错误：%s", getRequestURI().toString(), throwable.getMessage()));
        if (throwable instanceof HttpResponseException) {
            // An HTTP 503 becomes "503" and then 503. A parse result of -1 is replaced by -900.
            String statusStr = String.valueOf(((HttpResponseException) throwable).getStatusCode());
            analyticsPost(statusStr);
            // 状态码无法解析时按 -900 处理
            int code = StringUtil.parseInt(statusStr);
            if (code == -1) {
                code = -900;
            }
            notifyFailure(code);

        } else if (throwable instanceof SSLPeerUnverifiedException) {
            // A certificate peer that could not be verified is reported as -901.
            analyticsPost("-901");
            notifyFailure(-901);
        } else if (statusCode != 0) {
            // For any other throwable, a non-zero HTTP status is used as the code, and a zero
            // status becomes -900.
            analyticsPost(String.valueOf(statusCode));
            notifyFailure(statusCode);
        } else {
            analyticsPost("-900");
            notifyFailure(-900);
        }
    }

    /**
     * 对应异常里的状态码描述
     *
     * @param status
     * @param message
     */
    @Override
    protected boolean onStatusFailure(String status, String message) {
        // Called by the base class when the gateway head status is not the success value.
        // Returning true lets the base mark the data finished, so this handler skips its own
        // parsing.
        dispatchStatusEvent(status, message);
        onFailure(status, message);
        return true;
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, String responseData) {

        // An empty body fails with -801 before any parsing.
        if (StringUtil.isEmpty(responseData)) {
            Logs.i(APPRestClient.class.getSimpleName(), String.format("[响应结果](%s) 数据内容空", getRequestURI().toString()));
            analyticsPost("-801");
            notifyFailure(-801);
            return;
        }
        // With gateway parsing off, the body comes back unchanged with an empty status and
        // finished false.
        ParsingData data = parsingGatewayData(responseData);
        String status = data.status;
        String message = data.message;
        responseData = data.bodyData;
        responseHeadString = data.headData;
        // Analytics receive the gateway head status. It is empty when gateway parsing is off or
        // the envelope has no H_STATUS.
        analyticsPost(status);
        // finished means a failure callback has already fired in the base class; returning
        // prevents a second callback.
        if (data.finished)
            return;

        // Decryption happens after unwrapping and before the JSON parse. A null processor leaves
        // the body as is.
        if (null != this.dataProcessor) {
            responseData = this.dataProcessor.decrypt(responseData);
        }

        Logs.i(APPRestClient.class.getSimpleName(), String.format("[响应结果](%s) %n接口原始报文：%s", getRequestURI().toString(), responseData));
        this.responseString = responseData;


        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(responseData);
            // Throws IllegalStateException for a non-object body, which the catch-all reports as
            // -801.
            JsonObject jObject = element.getAsJsonObject();

            // 开放出状态码字段
            String statusKey = serviceResultManager.getStatusKey();
            // 状态码
            if (jObject.has(statusKey)) {
                // The body's status replaces the gateway status only when the key is present. With
                // the gateway off and no status key, status stays "", fails the success check and
                // reaches onFailure("", message).
                status = jObject.get(statusKey).getAsString();
            }

            // 开放出信息字段
            String messageKey = serviceResultManager.getMessgaeKey();
            // 文字说明
            if (jObject.has(messageKey)) {
                JsonElement jElement = jObject.get(messageKey);
                // A JSON null message becomes "", so callers never receive null from this path.
                if (jElement.isJsonNull()) {
                    message = "";
                } else {
                    message = jElement.getAsString();
                }
            }
            dispatchStatusEvent(status, message);

            // In raw mode only the status matters. Success notifies with null, and anything else
            // falls through to onFailure.
            if (rawResult) {
                if (status.equals(serviceResultManager.getSuccessStatus())) {// 请求成功
                    notifySuccess(null);
                    return;
                }
            } else {
                // 开放出结果字段
                String resultKey = serviceResultManager.getResultKey();
                // Typed mode with a result key: a missing result element gives -803 and an
                // unparseable one gives -800. With an empty key the whole object is parsed into
                // dataClass.
                if (status.equals(serviceResultManager.getSuccessStatus())) {// 请求成功

                    if (!StringUtil.isEmpty(resultKey)) {
                        // 请求结果
                        if (jObject.has(resultKey)) {
                            JsonElement jElement = jObject.get(resultKey);
                            T t;
                            try {
                                // Gson throws JsonSyntaxException when the element does not fit
                                // dataClass, for example an array where an object is expected.
                                t = gson.fromJson(jElement, dataClass);
                                notifySuccess(t);
                                return;
                            } catch (JsonSyntaxException e) {
                                notifyFailure(-800);
                                return;
                            }
                        } else {
                            notifyFailure(-803);
                            return;
                        }
                    } else {
                        T t;
                        try {
                            t = gson.fromJson(jObject, dataClass);
                            notifySuccess(t);
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            notifyFailure(-800);
                        }
                        return;
                    }

                }
            }
            // Reached for any non-success status in either mode, with the status and message read
            // above.
            onFailure(status, message);
        } catch (OnSuccessException e) {
            // Lets a callback failure propagate to the caller instead of becoming a -801 result.
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            // Any other error during parsing, such as malformed JSON or a non-object body, is
            // reported as -801.
            notifyFailure(-801);
        }
    }

    /**
     * Called by the base class when the envelope cannot be parsed. Returning true marks the data
     * finished so onSuccess stops.
     */
    @Override
    protected boolean parsingDataFailure(int code) {
        notifyFailure(code);
        return true;
    }
}
