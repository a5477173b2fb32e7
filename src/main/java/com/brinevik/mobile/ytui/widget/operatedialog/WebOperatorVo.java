package com.brinevik.mobile.ytui.widget.operatedialog;

/**
 * A row of OperatorDialog that a page asked for: shown by name, answered by its page function.
 */
public class WebOperatorVo extends OperatorVo {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String func;

    public WebOperatorVo(String name, String func) {
        this.name = name;
        this.func = func;
    }

    public String getFunc() {
        return func;
    }

    @Override
    public String toString() {
        return name;
    }
}
