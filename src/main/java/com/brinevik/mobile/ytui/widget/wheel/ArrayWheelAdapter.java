/*
 * Serves an array to a wheel, giving each item as its String.valueOf text, so a null element shows
 * as "null"; a null array counts as empty.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 数组滚轮数据源
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;
    private final int maxLength;

    public ArrayWheelAdapter(T[] items, int maxLength) {
        this.items = items;
        // A width hint given by the caller, returned as is and never checked against the items.
        this.maxLength = maxLength;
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
        return maxLength;
    }
}
