/*
 * Maps a numeric error code to a user-facing message. Fixed negative codes cover parse, decrypt,
 * network and certificate failures, and any other code is worded by its range.
 */
package com.brinevik.mobile.network.http;

/**
 * The texts of the error codes the response handlers report.
 */
public class APPResponseError {

    public static String getCustomErrorMsg(int code) {
        switch (code) {
            case -800:
                return "数据解析失败";
            case -801:
                return "服务器返回数据异常";
            case -803:
                return "服务器返回数据缺少结果";
            case -805:
                return "数据解密失败";
            case -806:
                return "服务器返回数据为空";
            case -900:
                return "网络连接失败，请检查网络";
            case -901:
                return "服务器证书校验失败";
            default:
                // Codes 100 to 599 are treated as HTTP statuses, so 404 gives "服务异常(404)", while
                // -1 falls through to "未知错误(-1)".
                if (code >= 100 && code < 600) {
                    return "服务异常(" + code + ")";
                }
                return "未知错误(" + code + ")";
        }
    }
}
