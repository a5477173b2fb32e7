/*
 * Base class for dialog items; subclasses must supply toString, which the list shows as each row's
 * text.
 */
package com.brinevik.mobile.ytui.widget.operatedialog;

import com.brinevik.mobile.framework.entity.YTBaseVo;

public abstract class OperatorVo extends YTBaseVo {

    private static final long serialVersionUID = 3656616472947381355L;

    @Override
    public abstract String toString();
}
