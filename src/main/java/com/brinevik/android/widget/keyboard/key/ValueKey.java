/*
 * A Button with only the inflation constructor; CharKey extends it the same way.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 输入值的按键,值为按键上的文字
 */
public class ValueKey extends Button {

    public ValueKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
