/*
 * Result type for the sysDate request. Gson fills TIMESTAMP, which SysDateManager parses as
 * milliseconds.
 */
package com.brinevik.mobile.network.entity;

import com.brinevik.mobile.framework.entity.YTBaseVo;

public class SysDateVo extends YTBaseVo {

    private String TIMESTAMP;

    public String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public void setTIMESTAMP(String tIMESTAMP) {
        TIMESTAMP = tIMESTAMP;
    }

}
