package com.brinevik.mobile.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void parseIntGivesMinusOneOnBadInput() {
        assertEquals(-1, StringUtil.parseInt("x"));
        assertEquals(-1, StringUtil.parseInt(null));
        assertEquals(12, StringUtil.parseInt(" 12"));
        assertEquals(5, StringUtil.parseInt("", 5));
    }
}
