/*
 * Its only member forwards the context and XML attributes to OperationKey's constructor.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 空格键
 */
public class SpaceKey extends OperationKey {

    public SpaceKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
