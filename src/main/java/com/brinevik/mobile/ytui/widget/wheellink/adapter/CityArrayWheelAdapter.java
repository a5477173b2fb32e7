package com.brinevik.mobile.ytui.widget.wheellink.adapter;

import android.content.Context;

import com.brinevik.mobile.ytui.widget.wheel.WheelAdapter;

/**
 * 联动滚轮的数组数据源
 */
public class CityArrayWheelAdapter<T> implements WheelAdapter {
    private final Context context;
    private final T[] items;

    public CityArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(items[index]);
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            max = Math.max(max, String.valueOf(items[i]).length());
        }
        return max;
    }
}
