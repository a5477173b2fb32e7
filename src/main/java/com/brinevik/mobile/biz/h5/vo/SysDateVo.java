/*
 * Data object with three string fields (current time, current date and a timestamp), each with a
 * getter and setter. GetSysDate uses it as the response type for its date request.
 */
package com.brinevik.mobile.biz.h5.vo;

import com.brinevik.mobile.framework.entity.YTBaseVo;

/**
 * 获取系统时间
 */
public class SysDateVo extends YTBaseVo {
    private String CUR_TIME;
    private String CUR_DATE;
    private String TIMESTAMP;

    public String getCUR_TIME() {
        return CUR_TIME;
    }

    public void setCUR_TIME(String CUR_TIME) {
        this.CUR_TIME = CUR_TIME;
    }

    public String getCUR_DATE() {
        return CUR_DATE;
    }

    public void setCUR_DATE(String CUR_DATE) {
        this.CUR_DATE = CUR_DATE;
    }

    public String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public void setTIMESTAMP(String TIMESTAMP) {
        this.TIMESTAMP = TIMESTAMP;
    }
}
