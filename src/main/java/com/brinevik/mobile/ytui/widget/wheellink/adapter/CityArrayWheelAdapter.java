/*
 * Array wheel adapter that computes its longest item from the items instead of taking a fixed
 * value.
 */
package com.brinevik.mobile.ytui.widget.wheellink.adapter;

import android.content.Context;

import com.brinevik.mobile.ytui.widget.wheel.ArrayWheelAdapter;

/**
 * 联动滚轮的数组数据源：最长条目按当前数组计算
 */
public class CityArrayWheelAdapter<T> extends ArrayWheelAdapter<T> {

    public CityArrayWheelAdapter(Context context, T[] items) {
        super(items, 0);
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            // For example, "北京" and "黑龙江" give 3, and an empty or null array gives 0.
            max = Math.max(max, getItem(i).length());
        }
        return max;
    }
}
