/*
 * Only passes its context and XML attributes on to OperationKey; no behaviour is added.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换数字键盘
 */
public class ChangeNumKey extends OperationKey {

    public ChangeNumKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
