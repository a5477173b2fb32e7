/*
 * Adds nothing to OperationKey; the (Context, AttributeSet) constructor lets a layout inflate it.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换字母键盘
 */
public class ChangeABCKey extends OperationKey {

    public ChangeABCKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
