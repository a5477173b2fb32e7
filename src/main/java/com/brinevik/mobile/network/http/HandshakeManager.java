/*
 * Keeps the handshake session state for the whole process in static fields: token, random session
 * key, validity in seconds and the time of the last success. handShake makes a random key,
 * encrypts it (with SM2 through CryptoUtil unless an encryptor was set), sends it with the channel
 * id to common/handshake.do and, on success, stores the token, key, validity and server clock
 * offset before telling the listener. isShouldHandshake decides from that state whether a new
 * handshake is due, and clearHandshakeInfo forces one. The handshaking flag is true from the send
 * until either response callback runs.
 */
package com.brinevik.mobile.network.http;

import android.app.Application;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.entity.HandshakeVo;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.brinevik.mobile.network.param.YTRequestParams;

public class HandshakeManager {
    /**
     * Volatile so that threads calling isHandshaking see the value written by the response
     * callbacks.
     */
    private volatile static boolean handshaking;

    /**
     * While false, a key and token that are both present never count as expired, whatever their
     * age.
     */
    private static boolean dealKeyExpired;

    /**
     * Wall-clock milliseconds when the last successful response was handled; the base for the
     * expiry check.
     */
    private static long handshakeTime = 0;

    /**
     * Validity in seconds as sent by the server; 0 when it could not be parsed.
     */
    private static long expirySeconds = 0;

    private static String handshakeRandomKey = null;

    private static String mToken = null;

    private static HandshakeManager instance;

    private IHandshareEncryptor encryptor = null;

    private HandshakeManager() {

    }
    /**
     * handshakeTime is left as is; the blank key and token alone make isShouldHandshake return
     * true.
     */
    public static void clearHandshakeInfo(){
        mToken=null;
        handshakeRandomKey=null;
        expirySeconds=0;
    }

    public static String getHandshakeRandomKey() {
        return handshakeRandomKey;
    }

    public static HandshakeManager getInstance() {
        if (null == instance) {
            synchronized (HandshakeManager.class) {
                if (null == instance) {
                    instance = new HandshakeManager();
                }
            }
        }

        return instance;
    }

    public static String getmToken() {
        return mToken;
    }

    public static boolean isHandshaking() {
        return handshaking;
    }

    public static boolean isShouldHandshake() {
        if (StringUtil.isBlank(handshakeRandomKey) || StringUtil.isBlank(mToken)) { // 密钥为空或者token为空，直接握手
            return true;
        } else {                                // 密钥非空且token非空，距过期不足30秒时重新握手

            if (!dealKeyExpired) {
                return false;
            }

            // Validity of 0 (missing or unparsable) or, say, 20 seconds always asks for a new
            // handshake while expiry checking is on.
            if (expirySeconds * 1000 < 30000) {  // 有效期小于30秒的直接重新握手
                return true;
            } else {
                // With 300 seconds of validity the limit is 270000 ms, so 269999 ms after the
                // handshake this returns false and at 270000 ms true.
                return (System.currentTimeMillis() - handshakeTime) >= expirySeconds * 1000 - 30000;
            }
        }
    }

    public static void setDealKeyExpired(boolean dealKeyExpired) {

        HandshakeManager.dealKeyExpired = dealKeyExpired;
    }

    /**
     * 握手接口
     * handShake
     *
     * @param application Application
     * @param channelid   String
     * @param listener    IHandshakeListener
     */
    public void handShake(final Application application, String channelid, final IHandshakeListener listener) {
        // Cleared again in both callbacks below, so it reports whether a request is in flight.
        handshaking = true;

        // The default encryptor is made only when none was set, and it keeps the Application from
        // this first call.
        if (null == encryptor) {
            encryptor = new IHandshareEncryptor() {

                @Override
                public String encrypt(String content) {
                    return CryptoUtil.sm2Encrypt(application, content);
                }
            };
        }

        YTRequestParams params = new YTBaseRequestParams(1);
        // The key is held in the closure and stored only after the server accepts, so a failed
        // handshake keeps the old key and token.
        final String tmpkey = CryptoUtil.genPeriodRandomKey(60000);
        params.put("secret", encryptor.encrypt(tmpkey));
        params.put("chnlId", channelid);

        String url = ServiceUrlManager.getServiceAbsUrl("common/handshake.do");

        APPRestClient.get(url, params, new APPResponseHandler<HandshakeVo>(HandshakeVo.class) {

            @Override
            public void onSuccess(HandshakeVo response) {

                handshaking = false;
                // 根据服务器时间计算时间偏移
                String h_timestamp = response.getTIMESTAMP();
                long serverTimeMills = -1;
                try {
                    serverTimeMills = Long.parseLong(h_timestamp);
                } catch (NumberFormatException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                // The offset is server time minus local time in milliseconds; for example, server
                // 1000500 and local 1000000 store "500". A non-positive or unparsable timestamp
                // leaves the old offset in place.
                if (serverTimeMills > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(serverTimeMills - System.currentTimeMillis());
                    if (sb.length() > 0) {
                        SysDateManager.H_TIME_OFFSET = sb.toString();
                    }
                }

                // 有效期
                HandshakeManager.expirySeconds = 0;
                try {
                    HandshakeManager.expirySeconds = Long.parseLong(response.getExpiry());
                } catch (Exception e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                HandshakeManager.mToken = response.getToken();
                HandshakeManager.handshakeRandomKey = tmpkey;
                // Taken when the response is handled, so the wait for the response counts as valid
                // time.
                HandshakeManager.handshakeTime = System.currentTimeMillis();
                Logs.d("HandshakeManager", "有效期：" + HandshakeManager.expirySeconds);
                // 握手成功，进行业务请求
                if (listener != null)
                    listener.onFinish(true, "1", "success");
            }

            @Override
            public void onFailure(String status, String message) {
                // Stored token, key and validity are not touched on failure.
                handshaking = false;
                // 握手失败，将失败原因回调给调用方
                if (listener != null)
                    listener.onFinish(false, status, message);
            }
        });
    }

    /**
     * Must be called before handShake to take effect, since the default is made only when this
     * field is null.
     */
    public void setHandshareEncryptor(IHandshareEncryptor encryptor) {

        this.encryptor = encryptor;
    }

    /**
     * <p>
     * 处理握手结果的回调接口
     *
     */
    public interface IHandshakeListener {
        /**
         * 握手完成后回调，status和message是失败的原因
         * onFinish
         *
         * @param success  boolean
         * @param status   String
         * @param message  String
         */
        public void onFinish(boolean success, String status, String message);
    }

    /**
     * 加密握手会话密钥的接口
     *
     */
    public interface IHandshareEncryptor {
        /**
         * 加密字符串, encrypt
         *
         * @param content String
         * @return String
         */
        public String encrypt(String content);
    }
}
