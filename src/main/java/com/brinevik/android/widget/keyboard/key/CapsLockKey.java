/*
 * An OperationKey with no code beyond the constructor used by layout inflation.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 大小写切换,选中为大写
 */
public class CapsLockKey extends OperationKey {

    public CapsLockKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
