/*
 * Holds the string fields expiry, TIMESTAMP and token, with a getter and setter for each. It adds
 * no logic beyond what YTBaseVo provides.
 */
package com.brinevik.mobile.network.entity;

import com.brinevik.mobile.framework.entity.YTBaseVo;

public class HandshakeVo extends YTBaseVo {

    private String expiry;
    private String TIMESTAMP;
    private String token;

    public String getExpiry() {
        return expiry;
    }

    public String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public String getToken() {
        return token;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setTIMESTAMP(String tIMESTAMP) {
        TIMESTAMP = tIMESTAMP;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
