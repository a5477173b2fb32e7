/*
 * Keeps the difference between the server and device clocks in the static string H_TIME_OFFSET.
 * syncDate posts to common/sysDate.do under the service base URL, gets the reply parsed into a
 * SysDateVo, and for a positive TIMESTAMP stores server minus local milliseconds. The listener
 * learns whether a response arrived. The manager is a lazily created singleton.
 */
package com.brinevik.mobile.network;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.network.entity.SysDateVo;
import com.brinevik.mobile.network.http.APPResponseHandler;
import com.brinevik.mobile.network.http.APPRestClient;

public class SysDateManager {

    public static interface ISyncDateListener {

        void onFinish(boolean success);
    }

    private static SysDateManager instance;

    /**
     * Offset in milliseconds as a decimal string. It stays "0" until a sync stores a value, and it
     * is positive when the server clock is ahead.
     */
    public static String H_TIME_OFFSET = "0";

    private SysDateManager() {

    }

    public static SysDateManager getInstance() {
        if (null == instance) {
            synchronized (SysDateManager.class) {
                if (null == instance) {
                    instance = new SysDateManager();
                }
            }
        }
        return instance;
    }

    // 请求服务器时间，记录服务器时间与本地时间的差值
    public void syncDate(final ISyncDateListener callback) {

        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/sysDate.do"), "", new APPResponseHandler<SysDateVo>(SysDateVo.class) {
            @Override
            public void onFailure(String statusCode, String message) {
                if (null != callback) {
                    callback.onFinish(false);
                }
            }

            @Override
            public void onSuccess(SysDateVo responseData) {
                String longTimeString = responseData.getTIMESTAMP();
                // -1 is the "no usable timestamp" marker. Long.parseLong throws
                // NumberFormatException for null or non-numeric text, which leaves -1, and the
                // offset then keeps its previous value.
                long timeStamp = -1;

                try {
                    timeStamp = Long.parseLong(longTimeString);
                } catch (NumberFormatException e) {
                    Logs.e(Exception.class.getSimpleName(), e.getMessage(), e);
                }

                // 取得时间戳成功，则需要跟当前时间做差值
                if (timeStamp > 0) {
                    StringBuffer buffer = new StringBuffer();
                    // Example: server 10500 and local 10000 store "500"; a local clock 200 ms
                    // ahead stores "-200".
                    buffer.append(timeStamp - System.currentTimeMillis());
                    if (buffer.length() > 0) {
                        H_TIME_OFFSET = buffer.toString();
                    }
                }

                // onFinish(true) follows every response that reaches onSuccess, including ones
                // whose timestamp did not parse.
                if (null != callback) {
                    callback.onFinish(true);
                }
            }
        }, null);
    }
}
