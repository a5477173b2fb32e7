package com.brinevik.mobile.framework.event;

/**
 * 描述：回调事件</br>
 *
 */

public class YTCallbackEvent {

    /**
     * 回调事件类型
     */
    public String type;

    /**
     * 回调传递的数据
     */
    public String data;

}
