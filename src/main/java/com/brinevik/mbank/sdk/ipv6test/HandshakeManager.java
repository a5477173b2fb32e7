/*
 * Holds SM_V2 handshake state in static fields that all callers share. handShake sends an
 * SM2-encrypted random key and the channel id to the handshake endpoint. On success it stores the
 * returned token, the key, the expiry in seconds and the start time, and updates the server time
 * offset. isShouldHandshake reads that state to decide whether a new handshake is needed.
 * clearHandshake empties it, and the gateway response handler calls it when SM_V2 reports an empty
 * secret.
 */
package com.brinevik.mbank.sdk.ipv6test;

import android.content.Context;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.entity.HandshakeVo;

/**
 * <p>SM_V2</p>
 * <p/>
 * 握手动作管理器<br>
 * 负责进行握手动作 并且 获取有效握手信息
 */
public class HandshakeManager {

    /**
     * 握手 后有效期
     */
    private static long expirySeconds;
    /**
     * 握手 后生成的随机key
     */
    private static String handshakeRandomKey;
    /**
     * 令牌
     */
    private static String token;
    /**
     * 握手 后计时器
     */
    private static long handshakeTime;

    /**
     * Only handShake needs an instance; the state and every other accessor are static.
     */
    private static HandshakeManager instance;

    private HandshakeManager() {

    }

    public static HandshakeManager getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (HandshakeManager.class) {
                if (instance == null) {
                    instance = new HandshakeManager();
                }
            }
        }
        return instance;
    }


    /**
     * 获取随机key
     */
    public static String getHandshakeRandomKey() {

        return handshakeRandomKey;
    }

    /**
     * 获取令牌
     */
    public static String getmToken() {
        return token;
    }

    /**
     * 是否已经过了有效期
     *
     * @return true:已经过期或者为空
     */
    public static boolean isShouldHandshake() {
        // Example: expiry 300 s, handshake done 280 s ago gives 280000 + 30000 = 310000 >= 300000,
        // so true. At 200 s ago, 230000 < 300000, so false if key and token are set. An expiry
        // under 30 s always returns true, including the 0 left after a failed parse or a clear.
        long now = System.currentTimeMillis();

        if (StringUtil.isBlank(handshakeRandomKey) || StringUtil.isBlank(token) ||
                /* 有效期小于30秒，或距离过期不足30秒时，需要重新握手 */
                (expirySeconds * 1000 < 30 * 1000
                        || now - handshakeTime + 30 * 1000 >= expirySeconds * 1000)) {//判断握手信息是否过期
            return true;
        }
        return false;
    }


    public interface IHandshakeListener {

        void onFinish(boolean isSucc, String substatus, String errMsg);

    }

    /**
     * 握手
     *
     * @param channel 作为chnlId参数发送
     */
    public void handShake(final Context context, String channel, final IHandshakeListener listener) {
        AsyncHttpClient httpClient = null;

        // 复用原client的cookie
        if (APPRestIpv6Client.getAsyncHttpClient() != null
                && APPRestIpv6Client.getAsyncHttpClient().getCookieStore() != null) {
            // Shares the main client's cookie store, so the handshake sends and receives the same
            // cookies.
            httpClient = new AsyncHttpClient(5000, 10000, 10000,
                    APPRestIpv6Client.getAsyncHttpClient().getCookieStore());
        } else {
            httpClient = new AsyncHttpClient(5000, 10000, 10000);
        }
        httpClient.addHeader("user-agent", "android");
        httpClient.setCharset("utf-8");
        httpClient.setLoggingEnabled(false);

        // 获取握手地址
        StringBuilder builder = new StringBuilder().append(ServiceUrlManager.getServiceAbsUrl("common/handshake.do"));
        // The plain key is only held in tmpkey and becomes handshakeRandomKey after a successful
        // response; only its SM2-encrypted form goes into the URL.
        final String tmpkey = CryptoUtil.genPeriodRandomKey(60000);
        builder.append("?").append("secret=").append(CryptoUtil.sm2Encrypt(context, tmpkey))
                .append("&chnlId=").append(channel);
        // The main client's SSL factory and trust manager are reused only when both are set;
        // otherwise the defaults are used.
        if (APPRestIpv6Client.sslFactory != null && APPRestIpv6Client.ttManager != null) {
            httpClient.setSSLSocketFactory(APPRestIpv6Client.sslFactory,
                    APPRestIpv6Client.ttManager);
        } else {
            httpClient.setSSLSocketFactory(DefaultSSLFactory.defaultSocketFactory(),
                    DefaultSSLFactory.ttManager);
        }
        if (APPRestIpv6Client.hostnameVerifier != null) {
            httpClient.setHostnameVerifier(APPRestIpv6Client.hostnameVerifier);
        }
        String url = builder.toString();
        Logs.i("APPRestIpv6Client", "请求地址：" + url);
        httpClient.get(url, new APPIpv6ResponseHandler<HandshakeVo>(HandshakeVo.class) {
            @Override
            public void onSuccess(HandshakeVo handshakeVo) {
                String time = handshakeVo.getTIMESTAMP();//服务器当前时间
                long serverTime = -1;
                try {
                    serverTime = Long.parseLong(time);
                } catch (NumberFormatException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                // The offset is server time minus local time in ms, stored as a decimal string: a
                // server 1000 ms ahead gives "1000". A missing or non-positive TIMESTAMP leaves
                // the previous offset in place.
                if (serverTime > 0) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(serverTime - System.currentTimeMillis());//计算与服务器的相差时间
                    if (buffer.length() > 0) {
                        SysDateManager.H_TIME_OFFSET = buffer.toString();
                    }
                }
                // Reset before parsing, so an unparseable expiry leaves 0, and isShouldHandshake
                // then returns true immediately.
                expirySeconds = 0;
                try {
                    expirySeconds = Long.parseLong(handshakeVo.getExpiry());//握手信息有效期
                } catch (Exception e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                token = handshakeVo.getToken(); // 令牌
                handshakeRandomKey = tmpkey;
                // Timing starts when the response is handled, not when the request was sent.
                handshakeTime = System.currentTimeMillis(); // 这里才是计时开始时间。
                Logs.d("HandshakeManager", "有效期：" + expirySeconds);
                Logs.d("HandshakeManager", "有令牌：" + !StringUtil.isBlank(token));

                if (listener != null) {
                    listener.onFinish(true, "1", "success");
                }
            }

            //返回错误代码值
            @Override
            public void onFailure(String substatus, String errMsg) {
                if (listener != null) {
                    listener.onFinish(false, substatus, errMsg);
                }
            }
        });
    }

    /**
     * 清除握手信息
     */
    static void clearHandshake() {
        // handshakeTime is left as it is; the blank key and token alone make isShouldHandshake
        // return true.
        token = null;
        handshakeRandomKey = null;
        expirySeconds = 0;
    }


}
