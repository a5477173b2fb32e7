/*
 * Numeric wheel adapter that shows values 0 to 9 as Chinese numerals before applying the format.
 */
package com.brinevik.mobile.ytui.widget.wheel;

/**
 * 季度滚轮数据源：值1..4显示为"一".."四"，再套用format，如"%s季度"→"一季度"
 */
public class QuaterNumericWheelAdapter extends NumericWheelAdapter {
    private static final String[] NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public QuaterNumericWheelAdapter(int minValue, int maxValue, String format) {
        super(minValue, maxValue, format);
    }

    @Override
    protected String format(int value) {
        // For example, 2 with "%s季度" gives "二季度", while 12 is outside the table and stays "12".
        String text = value >= 0 && value < NUMBERS.length ? NUMBERS[value] : Integer.toString(value);
        return format != null ? String.format(format, text) : text;
    }

    @Override
    public int getMaximumLength() {
        String longest = getItem(getItemsCount() - 1);
        // Uses the last item's length; an empty range asks for index -1, gets null and reports 0.
        return longest == null ? 0 : longest.length();
    }
}
