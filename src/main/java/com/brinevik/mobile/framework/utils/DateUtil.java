/*
 * Parses date strings with a caller-given SimpleDateFormat pattern to place a date relative to an
 * optional start and end. parse turns blank or unparsable text into null, which compDate reads as
 * a missing bound.
 */
package com.brinevik.mobile.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：日期工具
 */
public class DateUtil {

    /**
     * 比较日期与区间
     *
     * @return -1 早于开始日期，1 晚于结束日期，否则 0（含边界；空或无法解析的边界视为无边界）
     */
    public static int compDate(String date, String startDate, String endDate, String pattern) {
        Date d = parse(date, pattern);
        if (d == null) {
            // An unparsable date returns 0, the same as a date inside the range.
            return 0;
        }
        Date start = parse(startDate, pattern);
        // The start bound is checked first, so if start lies after end, a date before start still
        // returns -1.
        if (start != null && d.before(start)) {
            return -1;
        }
        Date end = parse(endDate, pattern);
        if (end != null && d.after(end)) {
            return 1;
        }
        return 0;
    }

    private static Date parse(String text, String pattern) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe. It is
            // lenient by default, so an out-of-range field such as month 13 rolls over instead of
            // failing.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
