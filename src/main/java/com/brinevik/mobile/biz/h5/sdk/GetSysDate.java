/*
 * Static helpers for time values. getDate posts a request to the server's system-date endpoint and
 * only logs whether it succeeded or failed. The other two methods format the device clock locally
 * into strings.
 */
package com.brinevik.mobile.biz.h5.sdk;

import android.util.Log;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.biz.h5.vo.SysDateVo;
import com.brinevik.mobile.network.http.APPResponseHandler;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.network.param.YTBaseRequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetSysDate {
    private static String url = "http://203.0.113.10:9060/oip-gateway-inner-server/common/sysDate.do";

    public static void getDate() {
        YTBaseRequestParams params = new YTBaseRequestParams(0);
        // One random key is made per call and passed to both the response handler and the post
        // call.
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(url, params, new APPResponseHandler<SysDateVo>(SysDateVo.class, key) {
            @Override
            public void onSuccess(SysDateVo result) {
                Log.v("wusu", "成功");
                result.getTIMESTAMP();
            }

            @Override
            public void onFailure(String code, String message) {
                Log.v("wusu", "失败");
            }

            @Override
            public void onFinish() {

            }
        }, key);
    }

    public static String getCurrentTime_Today() {
        // Fields run from year down to second, separated by dashes, so the result is always
        // nineteen characters long. It uses the default locale and time zone.
        SimpleDateFormat jsTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String jsTime = jsTimeFormat.format(new Date());
        return jsTime;
    }

    public static String data() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        // The current time is formatted to whole seconds and parsed back, which drops the
        // milliseconds, so the epoch value always ends in 000. The 13-character substring keeps a
        // 13-digit value unchanged. A parse error or a shorter value returns null.
        String time = simpleDateFormat.format(new Date());
        String timestamp;
        try {
            Date date = simpleDateFormat.parse(time);
            String millis = String.valueOf(date.getTime());
            timestamp = millis.substring(0, 13);
        } catch (Exception e) {
            e.printStackTrace();
            timestamp = null;
        }
        return timestamp;
    }
}
