/*
 * A ValueKey subclass that adds only the constructor used when a layout inflates it.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 特殊字符键(小数点、X)
 */
public class CharKey extends ValueKey {

    public CharKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
