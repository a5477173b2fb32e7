/*
 * An OperationKey subclass with just the inflation constructor, like the other switch keys.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换符号键盘
 */
public class ChangeSymKey extends OperationKey {

    public ChangeSymKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
