/*
 * Called when a wheel's selected index changes, with the old and new index.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 滚轮当前项变化监听
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
