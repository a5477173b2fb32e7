/*
 * Notified when a wheel starts scrolling and when it settles on a row.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 滚轮滚动开始/结束监听（结束指停稳在某一项）
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
