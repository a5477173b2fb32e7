/*
 * A Button with only the layout-inflation constructor; the caps, switch, delete, blank and space
 * key classes extend it without adding code.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 操作按键(删除、切换等),不输入值
 */
public class OperationKey extends Button {

    public OperationKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
