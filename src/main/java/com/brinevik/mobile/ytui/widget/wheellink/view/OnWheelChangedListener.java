/*
 * Like the base change listener, but it is handed the wheel as a LinkWheelView.
 */
package com.brinevik.mobile.ytui.widget.wheellink.view;

/**
 * 联动滚轮当前项变化监听
 */
public interface OnWheelChangedListener {
    void onChanged(LinkWheelView wheel, int oldValue, int newValue);
}
