/*
 * Supplies a wheel's item count, its item texts and the length of its longest item.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 滚轮数据源
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /**
     * 最长条目的字符数，用于估算宽度
     */
    int getMaximumLength();
}
