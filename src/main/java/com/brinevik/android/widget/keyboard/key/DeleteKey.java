/*
 * Holds no delete logic itself; it only forwards its constructor arguments to OperationKey.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 删除键,长按清空
 */
public class DeleteKey extends OperationKey {

    public DeleteKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
