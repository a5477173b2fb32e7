package com.brinevik.mbank.sdk;

/**
 * Request Const.<br>
 *
 */
public class ReqConst {

    //自定义的本地身份认证的请求码
    public static final int REQ_CODE_ID_SCAN = 1;

    //自定义的本地活体认证的请求码
    public static final int REQ_CODE_LIVENESS_SCAN = 2;

    //自定义的本地银行卡识别的请求码
    public static final int REQ_CODE_BANK_SCAN = 3;

}
