/*
 * Serves the integers from minValue to maxValue, both included, as wheel items, each rendered
 * through the overridable format method.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 数字滚轮数据源：第i项为 String.format(format, minValue + i)
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;
    protected final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // For example, 1 to 12 gives 12 items. A maxValue below minValue gives a count of zero or
        // less, and getItem then returns null for every index.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return format(minValue + index);
    }

    protected String format(int value) {
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        int max = Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
        // For example, 1 to 12 with "%02d" gives max(2, 1) = 2, and the formatted "12" keeps the
        // result at 2.
        return format != null ? Math.max(max, String.format(format, maxValue).length()) : max;
    }
}
