package com.brinevik.mobile.framework.app.application;

/**
 * 异常捕获后的处理接口
 */
public interface IExceptionProcessor {

    /**
     * 处理异常
     *
     * @param ex 异常数据对象
     * @return 是否终止继续向后执行处理
     */
    boolean onProcess(Throwable ex);
}
