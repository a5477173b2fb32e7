package com.brinevik.mobile.h5core.jsbridge;

public interface WVJBValueCallback {
    /**
     *实现者处理数据返回
     * @param value 返回的数据块
     */
    void onReceiveValue(String value);
}
