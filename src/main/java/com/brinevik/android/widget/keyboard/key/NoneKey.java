/*
 * An OperationKey subclass with only the constructor, adding no behaviour.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 空白键
 */
public class NoneKey extends OperationKey {

    public NoneKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
